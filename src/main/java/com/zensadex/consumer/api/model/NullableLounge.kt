/*
 * All-nullable form of Lounge, mapped from JSON keys that include short_description,
 * lounge_image_url and tier_ids. isZensaDexNull holds only when all five fields are null.
 * toNonNullableObject asserts each field with !! and throws NullPointerException if any one is
 * null, for example when only name is present.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class NullableLounge(
    @Json(name = "name")
    val name: String?,
    @Json(name = "description")
    val description: String?,
    @Json(name = "short_description")
    val shortDescription: String?,
    @Json(name = "lounge_image_url")
    val loungeImageUrl: String?,
    @Json(name = "tier_ids")
    val tierIds: List<Int>?
) : ZensaDexNullable<Lounge>(), Serializable {
    override fun toNonNullableObject() = Lounge(
        name = name!!,
        description = description!!,
        shortDescription = shortDescription!!,
        loungeImageUrl = loungeImageUrl!!,
        tierIds = tierIds!!
    )

    override val isZensaDexNull get() =
        name == null &&
            description == null &&
            shortDescription == null &&
            loungeImageUrl == null &&
            tierIds == null
}
