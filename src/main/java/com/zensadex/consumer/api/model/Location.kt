/*
 * Holds a latitude and longitude pair, JSON-mapped and serializable, and converts it to a Google
 * Maps LatLng.
 */
package com.zensadex.consumer.api.model

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Location(
    @Json(name = "latitude") val latitude: Double,
    @Json(name = "longitude") val longitude: Double
) : Serializable {

    fun toLatLng(): LatLng {
        return LatLng(latitude, longitude)
    }
}
