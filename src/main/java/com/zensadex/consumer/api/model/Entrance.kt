/*
 * Models an entrance for an event with its event id, a description, an early-entry flag and map
 * info; all fields are required and Java-serializable.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class Entrance(
    @Json(name = "event_id")
    val eventId: Int,
    @Json(name = "description")
    val description: String,
    @Json(name = "early_entry")
    val earlyEntry: Boolean,
    @Json(name = "map")
    val mapInfo: MapInfo,
): Serializable
