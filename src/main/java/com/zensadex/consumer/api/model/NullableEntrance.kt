/*
 * All-nullable counterpart of Entrance, read from JSON. isZensaDexNull is true only when all four
 * fields are null. toNonNullableObject builds an Entrance with !!, so it throws
 * NullPointerException if any single field is null.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class NullableEntrance(
    @Json(name = "event_id")
    val eventId: Int?,
    @Json(name = "description")
    val description: String?,
    @Json(name = "early_entry")
    val earlyEntry: Boolean?,
    @Json(name = "map")
    val mapInfo: MapInfo?
) : ZensaDexNullable<Entrance>(), Serializable {
    override fun toNonNullableObject() = Entrance(eventId!!, description!!, earlyEntry!!, mapInfo!!)

    override val isZensaDexNull get() =
        eventId == null &&
            description == null &&
            earlyEntry == null &&
            mapInfo == null
}
