/*
 * Reads and writes CustomPerksResponse as a JSON object with one "custom_perks" key, and hands the
 * list to a Moshi list adapter for CustomPerk. fromJson collects the key's value into a local and
 * then builds the object and copies the value in. When the key is absent, the object keeps its
 * empty default.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.CustomPerk
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class CustomPerksResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CustomPerksResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("custom_perks")

  private val listOfCustomPerkAdapter: JsonAdapter<List<CustomPerk>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CustomPerk::class.java),
      emptySet(), "customPerks")

  override fun fromJson(reader: JsonReader): CustomPerksResponse {
    var customPerks: List<CustomPerk>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "custom_perks" and -1 for any other name, so extra keys are
      // skipped rather than failing the read.
      when (reader.selectName(options)) {
        0 -> customPerks = listOfCustomPerkAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'customPerks' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An explicit JSON null has already thrown above, so only a missing key falls back to the
    // default empty list.
    return CustomPerksResponse().apply {
      this.customPerks = customPerks ?: this.customPerks
    }
  }

  override fun toJson(writer: JsonWriter, value: CustomPerksResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("custom_perks")
    listOfCustomPerkAdapter.toJson(writer, value.customPerks)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter").append("(").append("CustomPerksResponse").append(")") }
}
