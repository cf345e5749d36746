/*
 * Newer map settings holding a center Location, a zoom level and an optional Marker, keyed center,
 * zoom_level and marker in JSON.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class MapInfoV2(
        @Json(name = "center")
        val center: Location,

        @Json(name = "zoom_level")
        val zoomLevel: Double,

        @Json(name = "marker")
        val marker: Marker?
) : Serializable
