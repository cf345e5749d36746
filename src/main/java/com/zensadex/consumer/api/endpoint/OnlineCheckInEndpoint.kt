/*
 * Retrofit interface that reads online check-in availability from a caller-supplied URL rather
 * than a fixed path.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.OnlineCheckInAvailability
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface OnlineCheckInEndpoint {

    @GET
    fun getAvailability(@Url url: String): Call<ZensaDexResponse<OnlineCheckInAvailability>>
}
