/*
 * Reads and writes SeatSummary as a JSON object with id and seat_number, where id is required and
 * non-null and seat_number may be null or missing. Fields are gathered while scanning keys, and
 * the object is built after the closing brace.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class SeatSummaryJsonAdapter(moshi: Moshi) : JsonAdapter<SeatSummary>() {
  private val options: JsonReader.Options = JsonReader.Options
      .of("id", "seat_number")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "_seatNumber")

  override fun toString(): String = "GeneratedJsonAdapter(SeatSummary)"

  override fun fromJson(reader: JsonReader): SeatSummary {
    var id: Long? = null
    var _seatNumber: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id goes through a primitive long adapter, so a JSON null is rejected here rather than
        // stored.
        0 -> id = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> _seatNumber = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"id":7} yields SeatSummary(7, null), whose seatNumber is GA; {} throws because id
    // stays null.
    return SeatSummary(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        _seatNumber = _seatNumber
    )
  }

  override fun toJson(writer: JsonWriter, value: SeatSummary?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("seat_number")
    // The raw nullable field is written, not the GA fallback, so a round trip keeps null.
    nullableStringAdapter.toJson(writer, value._seatNumber)
    writer.endObject()
  }
}
