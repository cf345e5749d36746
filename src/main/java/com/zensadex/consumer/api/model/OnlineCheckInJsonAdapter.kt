/*
 * Converts an OnlineCheckIn to and from a JSON object holding a single integer under place.
 * fromJson reads through the object, keeps place and skips every other key. It then requires that
 * place was seen and was not null. toJson refuses a null value and writes just that one key.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "MemberVisibilityCanBePrivate")
class OnlineCheckInJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OnlineCheckIn>() {
  private val options: JsonReader.Options = JsonReader.Options.of("place")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "place")

  public override fun fromJson(reader: JsonReader): OnlineCheckIn {
    var place: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> place = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'place' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName left the unknown name unread, so skipName runs first. This line then skips
          // that key's value, whatever its shape, including nested objects and arrays.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return OnlineCheckIn(
        place = place ?: throw JsonDataException("Required property 'place' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: OnlineCheckIn?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("place")
    intAdapter.toJson(writer, value.place)
    writer.endObject()
  }

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("OnlineCheckIn").append(')') }
}
