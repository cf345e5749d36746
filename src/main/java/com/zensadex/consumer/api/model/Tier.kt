/*
 * Holds a tier name mapped to the JSON key "name"; the property is mutable.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Tier(
    @Json(name = "name")
    var name: String
 ): Serializable
