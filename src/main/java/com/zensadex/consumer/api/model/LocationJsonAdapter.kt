/*
 * Reads and writes Location as a JSON object of two numbers, both required, using one double
 * adapter for each coordinate. Unknown keys are skipped, and a missing or null coordinate raises
 * JsonDataException.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LocationJsonAdapter(moshi: Moshi) : JsonAdapter<Location>() {
    private val options: JsonReader.Options = JsonReader.Options.of("latitude", "longitude")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "latitude")

    override fun fromJson(reader: JsonReader): Location {
        var latitude: Double? = null
        var longitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null in JSON fails here, while an absent key is caught only after the loop.
                0 -> latitude = doubleAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'latitude' was null at ${reader.path}")
                1 -> longitude = doubleAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'longitude' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"latitude":1.5} the loop ends with longitude still null, so the second check throws
        // naming longitude.
        if (latitude == null) throw JsonDataException("Required property 'latitude' missing at ${reader.path}")
        if (longitude == null) throw JsonDataException("Required property 'longitude' missing at ${reader.path}")
        return Location(latitude, longitude)
    }

    override fun toJson(writer: JsonWriter, value: Location?) {
        if (value == null) {
            // The Kotlin signature admits null, but this adapter rejects it; null support must
            // come from wrapping with nullSafe.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        // Coordinates are written in a fixed order, latitude first, whatever order they were read
        // in.
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Location)"
}
