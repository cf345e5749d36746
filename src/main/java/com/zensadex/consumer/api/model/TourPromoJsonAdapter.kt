/*
 * Converts TourPromo to and from a JSON object whose four string fields use snake_case keys.
 * Reading collects each field into a nullable local and skips unknown keys. It builds the object
 * only if all four fields were present. Writing emits the four keys in a fixed order. One String
 * adapter serves every field.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TourPromoJsonAdapter(moshi: Moshi) : JsonAdapter<TourPromo>() {
  /**
   * The position of each name here is the branch number that selectName returns in fromJson, so
   * this order must match the when cases.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("artist_name", "tour_name",
      "image_url", "link")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "artistName")

  override fun fromJson(reader: JsonReader): TourPromo {
    var artistName: String? = null
    var tourName: String? = null
    var imageUrl: String? = null
    var link: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for any field fails at once, before the missing-property checks
        // run.
        0 -> artistName = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'artistName' was null at ${reader.path}")
        1 -> tourName = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'tourName' was null at ${reader.path}")
        2 -> imageUrl = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'imageUrl' was null at ${reader.path}")
        3 -> link = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'link' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, so construction fails on the first missing
    // property in argument order; for example, an object with only artist_name fails on tourName.
    return TourPromo(
        artistName = artistName ?: throw
            JsonDataException("Required property 'artistName' missing at ${reader.path}"),
        tourName = tourName ?: throw
            JsonDataException("Required property 'tourName' missing at ${reader.path}"),
        imageUrl = imageUrl ?: throw
            JsonDataException("Required property 'imageUrl' missing at ${reader.path}"),
        link = link ?: throw
            JsonDataException("Required property 'link' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: TourPromo?) {
    // To write nullable values, wrap this adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("artist_name")
    stringAdapter.toJson(writer, value.artistName)
    writer.name("tour_name")
    stringAdapter.toJson(writer, value.tourName)
    writer.name("image_url")
    stringAdapter.toJson(writer, value.imageUrl)
    writer.name("link")
    stringAdapter.toJson(writer, value.link)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("TourPromo").append(')') }
}
