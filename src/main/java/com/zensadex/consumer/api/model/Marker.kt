/*
 * Holds a marker's required location and optional label, read from the JSON keys location and
 * label.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Marker(
    @Json(name = "location")
    val location: Location,
    @Json(name = "label")
    val label: String?
) : Serializable
