/*
 * Retrofit interface with the relative paths me/vouchers/redeem and me, resolved against its
 * Retrofit instance's base URL; responses are a bare EmptyResponse with no ZensaDexResponse
 * envelope.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.UberPromo
import com.zensadex.consumer.api.model.UberRedeemVoucherBody
import com.zensadex.consumer.api.model.response.EmptyResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST

interface UberEndpoint {

    /**
     * The caller supplies the whole Authorization header value on every call, since nothing here
     * adds it.
     */
    @POST("me/vouchers/redeem")
    fun redeemVoucher(
            @Header("Authorization") authorizationHeader: String,
            @Body body: UberRedeemVoucherBody
    ): Call<EmptyResponse>

    @PATCH("me")
    fun applyPromo(
            @Header("Authorization") authorizationHeader: String,
            @Body promo: UberPromo
    ): Call<EmptyResponse>
}
