/*
 * A user's id and names, read from JSON keys id, first_name and last_name, all non-null.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UserSummary(
        @Json(name = "id") val id: Int,
        @Json(name = "first_name") val firstName: String,
        @Json(name = "last_name") val lastName: String) : Serializable
