/*
 * Holds one artist's name, read from and written to JSON as "name".
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ArtistSummary(
    @Json(name = "name") val name: String
) : Serializable
