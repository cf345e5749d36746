/*
 * Retrofit interface that starts parking pass and Uber code reservations for a seat and marks an
 * Uber code as applied. Both reservation calls return an AsyncResponse, and PerksEndpoint holds
 * the matching reads.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.UberCode
import com.zensadex.consumer.api.model.response.AsyncResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TransportationEndpoint {

    /**
     * The seat id travels as a form field here, unlike the Uber calls, which put it in the path.
     */
    @FormUrlEncoded
    @POST("/consumer_mobile_api/parking_pass_reservations")
    fun asyncReserveParking(@Field("seat_id") seatId: Long): Call<ZensaDexResponse<AsyncResponse>>

    /**
     * There is no body or form field; polling and api_type are fixed query values sent on every
     * call.
     */
    @POST("/consumer_mobile_api/seat/{seatId}/uber_code_reservations?polling=true&api_type=voucher_program")
    fun asyncReserveUberCode(@Path("seatId") seatId: Long): Call<ZensaDexResponse<AsyncResponse>>

    /**
     * The flag is sent under the query name uber_code[applied], for example
     * uber_code[applied]=true, and an UberCode comes back.
     */
    @PATCH("/consumer_mobile_api/seat/{seatId}/uber_code_reservations")
    fun uberCodeApplied(
            @Path("seatId") seatId: Long,
            @Query("uber_code[applied]") uberCodeApplied: Boolean
    ): Call<ZensaDexResponse<UberCode>>

}
