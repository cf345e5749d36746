/*
 * Holds the "custom_perks" JSON list; it starts empty, so a response without that key yields an
 * empty list.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.CustomPerk
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class CustomPerksResponse : Serializable {
    @Json(name = "custom_perks")
    var customPerks: List<CustomPerk> = listOf()
}
