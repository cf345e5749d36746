/*
 * Converts TourSummary to and from a JSON object with the keys id, name and slug. fromJson gathers
 * each value into a nullable local and skips unknown keys. It requires all three values before it
 * constructs the object. toJson always writes all three keys in a fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TourSummaryJsonAdapter(moshi: Moshi) : JsonAdapter<TourSummary>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "slug")

  /**
   * Requested for the primitive long type, matching the non-null id property.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun fromJson(reader: JsonReader): TourSummary {
    var id: Long? = null
    var name: String? = null
    var slug: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the key's index in options, or -1 for a key not listed, which is skipped along
      // with its value.
      when (reader.selectName(options)) {
        0 -> id = longAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'name' was null at ${reader.path}")
        2 -> slug = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'slug' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If any of the three keys is absent from the JSON, construction fails here; a repeated key
    // keeps only its last value.
    return TourSummary(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        slug = slug ?: throw JsonDataException("Required property 'slug' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: TourSummary?) {
    // To write null, wrap this adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("slug")
    stringAdapter.toJson(writer, value.slug)
    writer.endObject()
  }

  /**
   * Names the adapter and its target type for debugging output.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("TourSummary").append(')') }
}
