/*
 * Mutable holder for a login payload. All three properties are nullable and start as null, so any
 * subset can be set before serializing.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserCredentials {

    @Json(name = "authentication_token")
    internal var authenticationToken: String? = null
    @Json(name = "email")
    internal var email: String? = null
    @Json(name = "password")
    internal var password: String? = null
}
