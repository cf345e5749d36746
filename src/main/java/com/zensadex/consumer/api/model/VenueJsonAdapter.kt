/*
 * Converts Venue to and from a JSON object with seven required keys: five strings and two numbers.
 * fromJson matches each key by its index in options. It reads strings through one shared adapter,
 * reads latitude and longitude through a primitive double adapter, and rejects a JSON null at the
 * key. After endObject, any key that was never seen fails the building of Venue. toJson writes all
 * seven keys in the same order as options.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VenueJsonAdapter(moshi: Moshi) : JsonAdapter<Venue>() {
    /**
     * Indices 0 to 6 must stay aligned with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "address", "city",
            "state", "zip", "latitude", "longitude")

    /**
     * One string adapter is shared by name, address, city, state and zip.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * One adapter for the primitive double type serves both latitude and longitude, just as
     * stringAdapter serves the five strings.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "latitude")

    override fun fromJson(reader: JsonReader): Venue {
        var name: String? = null
        var address: String? = null
        var city: String? = null
        var state: String? = null
        var zip: String? = null
        // These locals are boxed and nullable so that null can mean "not yet seen". 0.0 is a valid
        // coordinate, so it could not serve as that marker.
        var latitude: Double? = null
        var longitude: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched option, from 0 for "name" through 6 for
            // "longitude", or -1 for any other key.
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> address = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'address' was null at ${reader.path}")
                2 -> city = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'city' was null at ${reader.path}")
                3 -> state = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'state' was null at ${reader.path}")
                4 -> zip = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'zip' was null at ${reader.path}")
                5 -> latitude = doubleAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'latitude' was null at ${reader.path}")
                6 -> longitude = doubleAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'longitude' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole value, nested objects and arrays included. So an
                    // unknown key with any value leaves the reader at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are checked left to right, so a body missing both city and zip reports city.
        return Venue(
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                address = address ?: throw JsonDataException("Required property 'address' missing at ${reader.path}"),
                city = city ?: throw JsonDataException("Required property 'city' missing at ${reader.path}"),
                state = state ?: throw JsonDataException("Required property 'state' missing at ${reader.path}"),
                zip = zip ?: throw JsonDataException("Required property 'zip' missing at ${reader.path}"),
                latitude = latitude ?: throw JsonDataException("Required property 'latitude' missing at ${reader.path}"),
                longitude = longitude ?: throw JsonDataException("Required property 'longitude' missing at ${reader.path}")
        )
    }

    /**
     * value is typed Venue? to match the JsonAdapter signature. A null here throws rather than
     * being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Venue?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in the same order as options, so written output reads back to an equal
        // Venue.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("city")
        stringAdapter.toJson(writer, value.city)
        writer.name("state")
        stringAdapter.toJson(writer, value.state)
        writer.name("zip")
        stringAdapter.toJson(writer, value.zip)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Venue)"
}
