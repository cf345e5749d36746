/*
 * Holds a user record parsed from JSON. The Json annotations map snake_case keys onto these
 * properties. Only phoneNumber and smoochJwt are nullable.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class User(@Json(name = "id") val id: Int,
                @Json(name = "email") val email: String,
                @Json(name = "first_name") val firstName: String,
                @Json(name = "last_name") val lastName: String,
                @Json(name = "phone_number") val phoneNumber: String?,
                @Json(name = "smooch_jwt") val smoochJwt: String?): Serializable
