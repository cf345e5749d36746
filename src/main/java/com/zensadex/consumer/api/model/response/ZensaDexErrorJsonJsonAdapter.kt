/*
 * Reads and writes ZensaDexErrorJson as a JSON object with "message" and "attribute" string keys,
 * and one Moshi String adapter serves both. Values gather in nullable locals while the object is
 * walked, so the keys may come in any order. The data class is built only after endObject, so
 * every missing or null field raises JsonDataException.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ZensaDexErrorJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ZensaDexErrorJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message", "attribute")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  override fun fromJson(reader: JsonReader): ZensaDexErrorJson {
    var message: String? = null
    var attribute: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The options order fixes the indexes: 0 is "message", 1 is "attribute", and -1 is any other
      // key, which is skipped.
      when (reader.selectName(options)) {
        0 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'message' was null at ${reader.path}")
        1 -> attribute = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'attribute' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"message":"x"} ends with attribute still null, so construction throws the
    // missing-property error for attribute.
    return ZensaDexErrorJson(
        message = message ?: throw JsonDataException("Required property 'message' missing at ${reader.path}"),
        attribute = attribute ?: throw JsonDataException("Required property 'attribute' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: ZensaDexErrorJson?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Fields are written in the same order as the options, message then attribute.
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("attribute")
    stringAdapter.toJson(writer, value.attribute)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter").append("(").append("ZensaDexErrorJson").append(")") }
}
