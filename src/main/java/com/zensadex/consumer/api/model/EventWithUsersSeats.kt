/*
 * Holds one event's summaries for its event, venue, artist and tour, an optional order summary and
 * a list of seats, keyed to snake_case JSON names and Java-Serializable; Moshi codegen is asked to
 * generate its JSON adapter.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class EventWithUsersSeats(@Json(name = "event_summary") var eventSummary: EventSummary,
                               @Json(name = "venue_summary") var venueSummary: VenueSummary,
                               @Json(name = "artist_summary") var artistSummary: ArtistSummary,
                               @Json(name = "tour_summary") var tourSummary: TourSummary,
                               @Json(name = "order_summary") var orderSummary: OrderSummary?,
                               @Json(name = "seats") var seats: List<SeatSummary>) : Serializable
