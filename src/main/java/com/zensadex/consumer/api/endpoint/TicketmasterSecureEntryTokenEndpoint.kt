/*
 * Retrofit interface that refreshes a seat's secure entry token in two steps. asyncRefresh starts
 * the work and returns an AsyncResponse. getAsyncRefreshSecureEntryTokenResponse then reads the
 * outcome from the async_requests route by its uuid.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.response.AsyncRefreshSecureEntryTokenResponse
import com.zensadex.consumer.api.model.response.AsyncResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path

interface TicketmasterSecureEntryTokenEndpoint {

    /**
     * Form-encoded PATCH that sends the device identifier and OS as fields, with the seat id in
     * the path.
     */
    @FormUrlEncoded
    @PATCH("/consumer_mobile_api/seat/{seat_id}/ticketmaster_secure_entry_tokens")
    fun asyncRefresh(
            @Path("seat_id") seatId: Long,
            @Field("device_identifier") deviceIdentifier: String,
            @Field("device_os") deviceOs: String
    ): Call<ZensaDexResponse<AsyncResponse>>

    /**
     * Decodes the shared async_requests route into the token refresh result type.
     */
    @GET("/consumer_mobile_api/async_requests/{id}")
    fun getAsyncRefreshSecureEntryTokenResponse(
            @Path("id") asyncRequestUuid: String
    ): Call<ZensaDexResponse<AsyncRefreshSecureEntryTokenResponse>>

}
