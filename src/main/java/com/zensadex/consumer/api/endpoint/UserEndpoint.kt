/*
 * Retrofit interface for the current user: it loads the profile, lists the user's seats and
 * registers a device token. All three calls return the ZensaDexResponse envelope.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.User
import com.zensadex.consumer.api.model.response.EmptyResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse
import com.zensadex.consumer.api.model.response.UsersSeatsResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserEndpoint {

    @GET("/consumer_mobile_api/current_user")
    fun getCurrentUser(): Call<ZensaDexResponse<User>>

    /**
     * A null publicEventId drops public_event_id from the query, so the request carries no event
     * filter; both booleans are always sent.
     */
    @GET("/consumer_mobile_api/current_user_seats")
    fun getSeats(
            @Query("public_event_id") publicEventId: String?,
            @Query("eligible_for_online_checkin") eligibleForOnlineCheckin: Boolean,
            @Query("users_seats_first") usersSeatsFirst: Boolean
    ): Call<ZensaDexResponse<UsersSeatsResponse>>

    /**
     * Form-encoded POST whose token, platform and app_install_uuid fields are all non-null; a
     * successful call returns an empty payload.
     */
    @FormUrlEncoded
    @POST("/consumer_mobile_api/current_user_device_tokens")
    fun sendUpDeviceToken(
            @Field("token") token: String,
            @Field("platform") platform: String,
            @Field("app_install_uuid") appInstallUuid: String): Call<ZensaDexResponse<EmptyResponse>>
}
