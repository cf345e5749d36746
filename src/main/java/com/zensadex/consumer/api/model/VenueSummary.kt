package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * name is required; locality (e.g. the city) may be null or absent.
 */
@JsonClass(generateAdapter = true)
data class VenueSummary(
    @Json(name = "name") val name: String,
    @Json(name = "locality") val locality: String?
) : Serializable {

    /**
     * "name, locality", or just the name when the locality is null or blank.
     */
    fun nameAndLocality(): String =
        if (locality.isNullOrBlank()) name else "$name, $locality"
}
