/*
 * Request body for creating a user: "user" carries the user data and "app_install" carries an
 * AppInstall, which defaults to a new instance when omitted.
 */
package com.zensadex.consumer.api.model.request

import com.zensadex.consumer.api.model.CreateUserRequestData
import com.zensadex.consumer.model.AppInstall
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateUserRequest(
    @Json(name = "user") val createUserRequestData: CreateUserRequestData,
    @Json(name = "app_install") val appInstall: AppInstall = AppInstall()
)
