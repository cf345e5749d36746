/*
 * Hotel room record that Moshi maps to snake_case keys, and which implements Serializable.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
data class HotelRoom (
    @Json(name = "id")
    val id: Int,

    @Json(name = "hotel_room_type")
    var hotelRoomType: HotelRoomType,

    @Json(name = "extra_nights")
    val extraNights: List<ExtraNight>,

    @Json(name = "checkin_date")
    var checkInDate: Date?,

    @Json(name = "checkout_date")
    var checkOutDate: Date?

): Serializable {

    /**
     * Returns the URL of the room type's first image, or null when there are no images.
     */
    fun imageUrl(): String? {
        return hotelRoomType.images.firstOrNull()?.imageUrl
    }
}
