/*
 * Converts EventDiscoveryItemsResponse to and from a JSON object whose single "event_discovery"
 * key holds a list, and delegates the elements to Moshi's adapter for List<EventDiscoveryItem>.
 * Reading stores the list in a nullable local until the object ends, then assigns it onto a fresh
 * instance. Writing always emits the key, even for an empty list.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.EventDiscoveryItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class EventDiscoveryItemsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EventDiscoveryItemsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("event_discovery")

  private val listOfEventDiscoveryItemAdapter: JsonAdapter<List<EventDiscoveryItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EventDiscoveryItem::class.java),
      emptySet(), "eventDiscoveryItems")

  override fun fromJson(reader: JsonReader): EventDiscoveryItemsResponse {
    var eventDiscoveryItems: List<EventDiscoveryItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 matches "event_discovery"; -1 means an unrecognised name, and both that name and
      // its value are skipped.
      when (reader.selectName(options)) {
        0 -> eventDiscoveryItems = listOfEventDiscoveryItemAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'eventDiscoveryItems' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EventDiscoveryItemsResponse().apply {
      // A missing key leaves the local null, so the instance keeps its default empty list; a JSON
      // null never reaches here because it threw earlier.
      this.eventDiscoveryItems = eventDiscoveryItems ?: this.eventDiscoveryItems
    }
  }

  override fun toJson(writer: JsonWriter, value: EventDiscoveryItemsResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("event_discovery")
    listOfEventDiscoveryItemAdapter.toJson(writer, value.eventDiscoveryItems)
    writer.endObject()
  }

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter").append("(").append("EventDiscoveryItemsResponse").append(")") }
}
