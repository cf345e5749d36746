/*
 * Holds the login reply as four mutable, nullable properties mapped to snake_case JSON keys by
 * @Json; each starts as null, and @JsonClass makes Moshi use LoginResponseJsonAdapter to read and
 * write it.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.User
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
class LoginResponse {
    /** The Authentication token.   */
    @Json(name = "authentication_token")
    var authenticationToken: String? = null

    /** The Authentication token expiration.   */
    @Json(name = "authentication_token_expiration")
    var authenticationTokenExpiration: Date? = null

    /** The Session token.   */
    @Json(name = "session_token")
    var sessionToken: String? = null

    /** The User.   */
    @Json(name = "user")
    var user: User? = null
}
