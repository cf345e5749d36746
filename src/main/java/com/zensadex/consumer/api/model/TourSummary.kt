/*
 * Identifies a tour by numeric id, name and slug; Moshi maps it to JSON, and it is
 * Java-Serializable.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class TourSummary(
        @Json(name = "id")
        val id: Long,
        @Json(name = "name")
        val name: String,
        @Json(name = "slug")
        val slug: String) : Serializable
