/*
 * Holds one event's summary as read from JSON, mapping snake_case keys to properties and keeping
 * the time zone as its raw ID string, which timezone() turns into a TimeZone on demand; being
 * Serializable, it can be stored or passed whole.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import java.util.TimeZone

@JsonClass(generateAdapter = true)
data class EventSummary(
    @Json(name = "id") val id: Long,
    @Json(name = "public_identifier") val publicIdentifier: String,
    @Json(name = "name") val name: String,
    @Json(name = "image_url") val imageUrl: String,
    @Json(name = "event_list_image_url") val eventListImageUrl: String,
    @Json(name = "starts_at") val startsAt: Date,
    @Json(name = "starts_at_tba") val startsAtTba: Boolean,
    @Json(name = "timezone") val stringifiedTimezone: String,
    @Json(name = "past_event") val pastEvent: Boolean,
    @Json(name = "date_name_override") val dateNameOverride: String?,
    @Json(name = "is_postponed") val isPostponed: Boolean
) : Serializable {
    /**
     * Java's getTimeZone returns GMT for an ID it does not recognize instead of throwing, so a bad
     * timezone string gives a wrong zone rather than an error.
     */
    fun timezone(): TimeZone {
        return TimeZone.getTimeZone(this.stringifiedTimezone)
    }
}
