/*
 * Holds one event as read from JSON. The @Json names map snake_case keys to the properties, and
 * Moshi's generated adapter does the conversion. Only the nullable properties may be null; a null
 * in any other property makes reading fail.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date
import java.util.TimeZone

@JsonClass(generateAdapter = true)
data class Event(
    @Json(name = "id") val id: Long,
    @Json(name = "public_identifier") val publicIdentifier: String,
    @Json(name = "name") val name: String,
    @Json(name = "image_url") val imageUrl: String,
    @Json(name = "thumbnail_image_url") val thumbnailImageUrl: String,
    @Json(name = "venue_map_url") val venueMapImageUrl: String?,
    @Json(name = "starts_at") val startsAt: Date,
    @Json(name = "starts_at_tba") val startsAtTba: Boolean,
    @Json(name = "timezone") val stringifiedTimezone: String,
    @Json(name = "past_event") val pastEvent: Boolean,
    @Json(name = "artist_summary") val artistSummary: ArtistSummary,
    @Json(name = "venue_summary") val venueSummary: VenueSummary,
    @Json(name = "online_checkin_configuration") val onlineCheckInConfiguration: OnlineCheckInConfiguration?,
    @Json(name = "is_postponed") val isPostponed: Boolean,
    @Json(name = "site_links") val siteLinks: List<SiteLink>,
    @Json(name = "date_name_override") val dateNameOverride: String?
) : Serializable {
  /**
   * TimeZone.getTimeZone returns GMT for an unrecognised ID instead of throwing, so a bad timezone
   * string quietly becomes GMT.
   */
  fun timezone(): TimeZone = TimeZone.getTimeZone(stringifiedTimezone)
}
