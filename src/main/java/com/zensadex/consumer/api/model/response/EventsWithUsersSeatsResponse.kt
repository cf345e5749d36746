/*
 * Immutable value holding the list under the "events" JSON key; the constructor requires it, so it
 * has no default.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class EventsWithUsersSeatsResponse(
    @property:Json(name = "events")
    val eventsWithUsersSeats: List<EventWithUsersSeats>
) : Serializable
