package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.request.CreateUserRequest
import com.zensadex.consumer.api.model.request.LoginRequest
import com.zensadex.consumer.api.model.request.LogoutRequest
import com.zensadex.consumer.api.model.response.LoginResponse
import com.zensadex.consumer.api.model.response.LogoutResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * These routes sit under /consumer_api and return bare response types, not the ZensaDexResponse
 * envelope of the mobile API.
 */
interface SessionEndpoint {

    @POST("/consumer_api/users/sign_in")
    fun signIn(@Body request : LoginRequest): Call<LoginResponse>

    @POST("/consumer_api/users/sign_out")
    fun signOut(@Body request : LogoutRequest): Call<LogoutResponse>

    @POST("/consumer_api/users")
    fun signUp(@Body request : CreateUserRequest): Call<LoginResponse>
}
