/*
 * Holds a hotel room type's name, hotel name, description and images, mapped to JSON keys and
 * Java-serializable.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class HotelRoomType(
    @Json(name = "name") var name: String,
    @Json(name = "hotel_name") var hotelName: String,
    @Json(name = "description") var description: String,
    @Json(name = "images") var images: List<PackageImage>
) : Serializable
