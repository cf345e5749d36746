/*
 * A lounge read from JSON by snake_case keys; applicableForSeat reports whether a seat's tier is
 * listed in its tierIds.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Lounge(
    @Json(name = "name")
    val name: String,

    @Json(name = "description")
    val description: String,

    @Json(name = "short_description")
    val shortDescription: String,

    @Json(name = "lounge_image_url")
    val loungeImageUrl: String,

    @Json(name = "tier_ids")
    val tierIds: List<Int>
) : Serializable {
    /**
     * Linear search of tierIds; an empty list matches no seat.
     */
    fun applicableForSeat(seat: UserSeat): Boolean {
        return tierIds.contains(seat.tierId)
    }
}
