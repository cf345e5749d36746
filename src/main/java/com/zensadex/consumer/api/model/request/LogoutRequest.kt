/*
 * Logout body with nullable device and authentication tokens, plus an "app_install" that defaults
 * to a new AppInstall when not given.
 */
package com.zensadex.consumer.api.model.request

import com.zensadex.consumer.model.AppInstall
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogoutRequest(
    @Json(name = "device_token") val deviceToken: String?,
    @Json(name = "authentication_token") val authenticationToken: String?,
    @Json(name = "app_install") val appInstall: AppInstall = AppInstall()
)
