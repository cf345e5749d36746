/*
 * Reads and writes Marker as a JSON object with the keys location and label, using Location and
 * nullable String adapters supplied by Moshi. fromJson collects the values into locals as it loops
 * over the keys and skips unknown ones. It builds the Marker after endObject and throws
 * JsonDataException when location is null or absent, while label may be null or missing.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MarkerJsonAdapter(moshi: Moshi) : JsonAdapter<Marker>() {

    /**
     * Indices 0 and 1 match the when branches in fromJson, and any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("location", "label")

    private val locationAdapter: JsonAdapter<Location> = moshi.adapter<Location>(Location::class.java, emptySet(), "location")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "label")

    override fun toString(): String = "GeneratedJsonAdapter(Marker)"

    override fun fromJson(reader: JsonReader): Marker {
        var location: Location? = null
        var label: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> location = locationAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'location' was null at ${reader.path}")
                // An explicit null and a missing key both leave label null, and a repeated key
                // keeps its last value.
                1 -> label = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Marker(
            location = location ?: throw JsonDataException("Required property 'location' missing at ${reader.path}"),
            label = label
        )
    }

    override fun toJson(writer: JsonWriter, value_: Marker?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("location")
        locationAdapter.toJson(writer, value_.location)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.endObject()
    }
}
