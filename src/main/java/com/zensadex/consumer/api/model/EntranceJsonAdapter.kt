/*
 * Converts Entrance values to and from JSON objects with Moshi, mapping the snake_case keys to the
 * four properties. Reading holds each field in a nullable local and builds Entrance only after the
 * object closes. Writing emits every key in a fixed order. Each field's value is handled by an
 * adapter taken from the Moshi instance at construction.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class EntranceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Entrance>() {
  /**
   * The order of the names sets the indexes that selectName returns: event_id is 0, description 1,
   * early_entry 2 and map 3, so reordering them means changing the when branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("event_id", "description",
      "early_entry", "map")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "eventId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "description")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "earlyEntry")

  private val mapInfoAdapter: JsonAdapter<MapInfo> = moshi.adapter<MapInfo>(MapInfo::class.java,
      emptySet(), "mapInfo")

  public override fun fromJson(reader: JsonReader): Entrance? {
    // Each local stays null until its key is seen, so a missing key is found only when Entrance is
    // built.
    var eventId: Int? = null
    var description: String? = null
    var earlyEntry: Boolean? = null
    var mapInfo: MapInfo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here at once, apart from the missing-key check. If a key
          // repeats, the later value wins.
          eventId = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'eventId' was null at ${reader.path}")
        }
        1 -> {
          description = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'description' was null at ${reader.path}")
        }
        2 -> {
          earlyEntry = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'earlyEntry' was null at ${reader.path}")
        }
        3 -> {
          mapInfo = mapInfoAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'mapInfo' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped as well, or the next selectName would read it as a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so for {"event_id":1} the error names description.
    return Entrance(
        eventId = eventId ?: throw JsonDataException("Required property 'eventId' missing at ${reader.path}"),
        description = description ?: throw JsonDataException("Required property 'description' missing at ${reader.path}"),
        earlyEntry = earlyEntry ?: throw JsonDataException("Required property 'earlyEntry' missing at ${reader.path}"),
        mapInfo = mapInfo ?: throw JsonDataException("Required property 'mapInfo' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: Entrance?): Unit {
    // Null is rejected rather than written as JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Keys are written in the same order as options, though reading accepts them in any order.
    writer.beginObject()
    writer.name("event_id")
    intAdapter.toJson(writer, value.eventId)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("early_entry")
    booleanAdapter.toJson(writer, value.earlyEntry)
    writer.name("map")
    mapInfoAdapter.toJson(writer, value.mapInfo)
    writer.endObject()
  }

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("Entrance").append(')') }
}
