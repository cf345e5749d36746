/*
 * Retrofit interface that loads an event's venue, addressed by the event's public identifier,
 * inside the ZensaDexResponse envelope.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.Venue
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface VenueEndpoint {

    @GET("/consumer_mobile_api/events/{eventPublicIdentifier}/venue")
    fun getVenue(
            @Path("eventPublicIdentifier") publicEventId: String
    ): Call<ZensaDexResponse<Venue>>

}
