/*
 * Mutable login body whose "user" credentials stay null until set and whose "app_install" starts
 * as a new AppInstall.
 */
package com.zensadex.consumer.api.model.request

import com.zensadex.consumer.api.model.UserCredentials
import com.zensadex.consumer.model.AppInstall
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LoginRequest {
    @Json(name = "user")
    var userCredentials: UserCredentials? = null
    @Json(name = "app_install")
    var appInstall: AppInstall = AppInstall()
}
