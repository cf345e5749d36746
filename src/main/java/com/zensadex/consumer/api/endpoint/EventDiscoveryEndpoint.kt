/*
 * Retrofit interface with one GET that loads event discovery items inside the ZensaDexResponse
 * envelope.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.response.EventDiscoveryItemsResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.GET

interface EventDiscoveryEndpoint {

    /**
     * It takes no arguments, so every call requests the same fixed path.
     */
    @GET("/consumer_mobile_api/event_discovery")
    fun getEventDiscoveryItems(): Call<ZensaDexResponse<EventDiscoveryItemsResponse>>
}
