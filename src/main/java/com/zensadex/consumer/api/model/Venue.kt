package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * The generated adapter requires every property; a missing key or JSON null fails parsing.
 */
@JsonClass(generateAdapter = true)
data class Venue(
    @Json(name = "name") val name: String,
    @Json(name = "address") val address: String,
    @Json(name = "city") val city: String,
    @Json(name = "state") val state: String,
    @Json(name = "zip") val zip: String,
    @Json(name = "latitude") val latitude: Double,
    @Json(name = "longitude") val longitude: Double
) : Serializable {

    // The street address.
    fun addressLine1(): String = address

    // "city, state zip", e.g. "Austin, TX 78701".
    fun addressLine2(): String = "$city, $state $zip"
}
