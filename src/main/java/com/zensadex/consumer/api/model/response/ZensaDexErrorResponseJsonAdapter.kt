/*
 * Converts ZensaDexErrorResponse to and from a JSON object with an "errors" list, and delegates
 * each entry to the ZensaDexErrorJson adapter through a Moshi list adapter. The list is read into
 * a nullable local and copied onto a new instance after the object closes. Writing emits the key
 * unconditionally.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class ZensaDexErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ZensaDexErrorResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("errors")

  private val listOfZensaDexErrorJsonAdapter: JsonAdapter<List<ZensaDexErrorJson>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ZensaDexErrorJson::class.java),
      emptySet(), "errors")

  override fun fromJson(reader: JsonReader): ZensaDexErrorResponse {
    var errors: List<ZensaDexErrorJson>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Entries parse as ZensaDexErrorJson, so one entry lacking "message" or "attribute" fails
        // the whole response.
        0 -> errors = listOfZensaDexErrorJsonAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'errors' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Always constructs the base class even though it is open; a missing "errors" key keeps the
    // default empty list.
    return ZensaDexErrorResponse().apply {
      this.errors = errors ?: this.errors
    }
  }

  override fun toJson(writer: JsonWriter, value: ZensaDexErrorResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The key is written even when the list is empty, producing {"errors":[]}.
    writer.name("errors")
    listOfZensaDexErrorJsonAdapter.toJson(writer, value.errors)
    writer.endObject()
  }

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter").append("(").append("ZensaDexErrorResponse").append(")") }
}
