/*
 * Converts a PackageImage to and from a JSON object whose only recognised key is image_url.
 * fromJson skips unknown keys. It rejects a null image_url at the point it is read and a missing
 * one after the object is closed. toJson writes the single key and throws on a null value.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "MemberVisibilityCanBePrivate")
class PackageImageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PackageImage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("image_url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "imageUrl")

  public override fun fromJson(reader: JsonReader): PackageImage {
    var imageUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          imageUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'imageUrl' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With {"image_url": "a", "image_url": "b"} the later value, b, is kept.
    return PackageImage(
        imageUrl = imageUrl ?: throw JsonDataException(
            "Required property 'imageUrl' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: PackageImage?) {
    if (value == null) {
      // Callers with values that may be null must use nullSafe(), which handles null before this
      // method is reached.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("image_url")
    stringAdapter.toJson(writer, value.imageUrl)
    writer.endObject()
  }

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PackageImage").append(')') }
}
