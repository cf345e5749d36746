/*
 * Holds one tour promotion's artist, tour name, image URL and link, read from and written to JSON
 * by a generated Moshi adapter.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TourPromo(

        @Json(name = "artist_name")
        val artistName: String,

        @Json(name = "tour_name")
        val tourName: String,

        @Json(name = "image_url")
        val imageUrl: String,

        @Json(name = "link")
        val link: String
)
