/*
 * Fetches a server-side asynchronous request by its id through Retrofit and expects an empty
 * payload inside the ZensaDexResponse envelope.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.response.EmptyResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface AsyncRequestsEndpoint {

    /**
     * The two_oh_two query value is fixed in the path, so every call sends it; only the id segment
     * changes.
     */
    @GET("/consumer_mobile_api/async_requests/{id}?two_oh_two=true")
    fun getAsyncRequest(@Path("id") asyncRequestId: String): Call<ZensaDexResponse<EmptyResponse>>
}
