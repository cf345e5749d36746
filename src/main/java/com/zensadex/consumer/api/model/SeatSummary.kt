/*
 * Holds a seat id and an optional seat number from JSON; when seat_number is null or absent,
 * seatNumber returns GA instead.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SeatSummary(
    @Json(name = "id") val id: Long,
    @Json(name = "seat_number") val _seatNumber: String?
) : Serializable {
    val seatNumber: String
        get() = _seatNumber ?: "GA"

}
