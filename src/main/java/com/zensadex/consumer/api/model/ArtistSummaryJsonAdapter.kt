/*
 * Converts ArtistSummary to and from a JSON object with one required string key, "name". fromJson
 * walks the object's keys, matching each against options and reading a match through
 * stringAdapter. toJson writes the same key through the same adapter, so a written object reads
 * back to an equal value.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ArtistSummaryJsonAdapter(moshi: Moshi) : JsonAdapter<ArtistSummary>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    override fun fromJson(reader: JsonReader): ArtistSummary {
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null under "name" fails here at once. If the key repeats, the loop keeps
                // the last value read.
                0 -> name = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This runs after endObject, so a null name here means the key never appeared. For
        // example, {} fails with the missing-property error.
        return ArtistSummary(
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: ArtistSummary?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ArtistSummary)"
}
