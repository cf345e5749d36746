/*
 * Describes a perk with display text, two image URLs and the tier ids it applies to; all fields
 * are required and the class is Java-serializable.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class CustomPerk(
    @Json(name = "name")
    val name: String,
    @Json(name = "post_sale_description")
    val postSaleDescription: String,
    @Json(name = "short_description")
    val shortDescription: String,
    @Json(name = "prompt")
    val prompt: String,
    @Json(name = "image_url")
    val imageUrl: String,
    @Json(name = "colourful_icon_url")
    val colourfulIconUrl: String,
    @Json(name = "tier_ids")
    val tierIds: List<Int>
): Serializable {
    /**
     * True only when the seat's tierId is in tierIds; an empty list matches no seat.
     */
    fun applicableForSeat(seat: UserSeat): Boolean {
        return this.tierIds.contains(seat.tierId)
    }
}
