/*
 * Retrofit interface that posts an Incident as the request body and expects an empty
 * ZensaDexResponse payload.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.request.Incident
import com.zensadex.consumer.api.model.response.EmptyResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IncidentsEndpoint {

    /**
     * The client query value is fixed in the path and contains spaces, so it is URL-encoded when
     * the request URL is built.
     */
    @POST("/consumer_mobile_api/incidents?client=ZensaDex Android App")
    fun reportIncident(@Body incident : Incident): Call<ZensaDexResponse<EmptyResponse>>

}
