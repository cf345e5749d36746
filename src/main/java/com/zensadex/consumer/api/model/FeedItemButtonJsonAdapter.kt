/*
 * Reads and writes FeedItemButton as streaming JSON, handing each value to an adapter the
 * constructor takes from Moshi. Reading walks keys one by one and checks required fields only once
 * the object closes. Writing emits all three keys in a fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FeedItemButtonJsonAdapter(moshi: Moshi) : JsonAdapter<FeedItemButton>() {
  /**
   * The order of these keys fixes the indices selectName returns (0 button_type, 1 text, 2 url),
   * which the when branches below rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("button_type",
      "text",
      "url")

  private val feedItemButtonTypeAdapter: JsonAdapter<FeedItemButtonType> =
      moshi.adapter(FeedItemButtonType::class.java, emptySet(), "buttonType")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "text")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "url")

  override fun toString(): String = "GeneratedJsonAdapter(FeedItemButton)"

  override fun fromJson(reader: JsonReader): FeedItemButton {
    var buttonType: FeedItemButtonType? = null
    var text: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives -1 for any key outside options, so unknown keys and their values are
      // skipped.
      when (reader.selectName(options)) {
        // An explicit JSON null fails here, while an absent key is caught only after the loop.
        0 -> buttonType = feedItemButtonTypeAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'buttonType' was null at ${reader.path}")
        1 -> text = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'text' was null at ${reader.path}")
        2 -> url = nullableStringAdapter.fromJson(reader)
        else -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required field still null here never appeared in the object.
    return FeedItemButton(
        buttonType = buttonType ?: throw JsonDataException("Required property 'buttonType' missing at ${reader.path}"),
        text = text ?: throw JsonDataException("Required property 'text' missing at ${reader.path}"),
        url = url
    )
  }

  override fun toJson(writer: JsonWriter, value: FeedItemButton?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("button_type")
    feedItemButtonTypeAdapter.toJson(writer, value.buttonType)
    writer.name("text")
    stringAdapter.toJson(writer, value.text)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.endObject()
  }
}
