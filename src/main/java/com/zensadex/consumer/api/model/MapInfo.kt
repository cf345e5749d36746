/*
 * Map settings read from JSON: an optional pin, an optional center and a required zoom level, with
 * helpers that turn each coordinate pair into a LatLng.
 */
package com.zensadex.consumer.api.model

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class MapInfo(
    @Json(name = "latitude")
    val latitude: Double?,
    @Json(name = "longitude")
    val longitude: Double?,
    @Json(name = "center_latitude")
    val centerLatitude: Double?,
    @Json(name = "center_longitude")
    val centerLongitude: Double?,
    @Json(name = "zoom_level")
    val zoomLevel: Double
) : Serializable {
    fun pinLocation(): LatLng? {
        // Needs both coordinates; one null, e.g. latitude 51.5 with longitude null, gives no pin.
        return if (latitude != null && longitude != null) {
            LatLng(latitude, longitude)
        } else {
            null
        }
    }

    /**
     * Same both-or-nothing rule as pinLocation, for the center pair.
     */
    fun centerLocation(): LatLng? {
        return if (centerLatitude != null && centerLongitude != null) {
            LatLng(centerLatitude, centerLongitude)
        } else {
            null
        }
    }
}
