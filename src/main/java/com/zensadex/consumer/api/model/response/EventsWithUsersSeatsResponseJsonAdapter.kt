/*
 * Maps EventsWithUsersSeatsResponse to and from a JSON object keyed "events", and passes the list
 * elements through Moshi's adapter for EventWithUsersSeats. This class is built through its
 * constructor only after the whole object is read, unlike the mutable response classes. That makes
 * the key mandatory.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class EventsWithUsersSeatsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EventsWithUsersSeatsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("events")

  private val listOfEventWithUsersSeatsAdapter: JsonAdapter<List<EventWithUsersSeats>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EventWithUsersSeats::class.java),
      emptySet(), "eventsWithUsersSeats")

  override fun fromJson(reader: JsonReader): EventsWithUsersSeatsResponse {
    var eventsWithUsersSeats: List<EventWithUsersSeats>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Only "events" gives index 0; other names return -1 and are skipped together with their
      // values.
      when (reader.selectName(options)) {
        0 -> eventsWithUsersSeats = listOfEventWithUsersSeatsAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'eventsWithUsersSeats' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"events": null} throws the non-null error above, while {} reaches here with a null
    // local and throws the missing-property error.
    return EventsWithUsersSeatsResponse(
        eventsWithUsersSeats = eventsWithUsersSeats ?: throw JsonDataException(
            "Required property 'eventsWithUsersSeats' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: EventsWithUsersSeatsResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("events")
    // Writing always emits the "events" key, so output read back by fromJson satisfies the
    // required property.
    listOfEventWithUsersSeatsAdapter.toJson(writer, value.eventsWithUsersSeats)
    writer.endObject()
  }

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter").append("(").append("EventsWithUsersSeatsResponse").append(")")
      }
}
