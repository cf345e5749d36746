/*
 * Converts ExtraNight to and from a one-key JSON object, handing the date value to the Date
 * adapter that the given Moshi provides. fromJson skips every key other than date. It throws a
 * JsonDataException that names the reader path when date is null or absent. toJson refuses a null
 * ExtraNight and writes only the date key.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class ExtraNightJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ExtraNight>() {
  private val options: JsonReader.Options = JsonReader.Options.of("date")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "date")

  override fun fromJson(reader: JsonReader): ExtraNight {
    var date: Date? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> date = dateAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'date' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ExtraNight(
        date = date ?: throw JsonDataException("Required property 'date' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, night: ExtraNight?) {
    if (night == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("date")
    // The date's JSON form comes entirely from the Date adapter resolved in the constructor; this
    // class adds no formatting of its own.
    dateAdapter.toJson(writer, night.date)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ExtraNight").append(')')
  }
}
