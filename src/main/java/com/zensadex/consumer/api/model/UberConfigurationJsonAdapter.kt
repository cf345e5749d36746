/*
 * Converts UberConfiguration to and from a JSON object with the keys formatted_value,
 * formatted_value_one_way, latitude, longitude and map_v2. fromJson reads the object once, matches
 * each key against a fixed option table and passes the value to an adapter for its type. Those
 * adapters come from the Moshi instance given to the constructor. toJson writes the same five keys
 * in a fixed order, so its output reads back through fromJson. The two strings and the map may be
 * missing or null, but latitude and longitude must be present and not null.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UberConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<UberConfiguration>() {

    /**
     * The positions in this list are the indexes that selectName returns, so the when branches 0
     * to 4 in fromJson must keep this order; the key map_v2 fills the map property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "formatted_value",
        "formatted_value_one_way",
        "latitude",
        "longitude",
        "map_v2"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "formattedValue"
    )
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType!!,
        emptySet(),
        "latitude"
    )
    private val nullableMapInfoV2Adapter: JsonAdapter<MapInfoV2?> = moshi.adapter(
        MapInfoV2::class.java,
        emptySet(),
        "map"
    )

    override fun fromJson(reader: JsonReader): UberConfiguration {
        // Each matched key overwrites its local, so if a key repeats, its last value wins:
        // latitude 1.0 followed by latitude 2.0 gives 2.0.
        var formattedValue: String? = null
        var formattedValueOneWay: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var map: MapInfoV2? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> formattedValue = nullableStringAdapter.fromJson(reader)
                1 -> formattedValueOneWay = nullableStringAdapter.fromJson(reader)
                2 -> latitude = doubleAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'latitude' was null at ${reader.path}")
                3 -> longitude = doubleAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'longitude' was null at ${reader.path}")
                4 -> map = nullableMapInfoV2Adapter.fromJson(reader)
            }
        }
        reader.endObject()
        // A missing latitude or longitude can only be detected after the object closes, so it
        // fails here rather than inside the loop.
        return UberConfiguration(
            formattedValue = formattedValue,
            formattedValueOneWay = formattedValueOneWay,
            latitude = latitude ?: throw JsonDataException("Required property 'latitude' missing at ${reader.path}"),
            longitude = longitude ?: throw JsonDataException("Required property 'longitude' missing at ${reader.path}"),
            map = map
        )
    }

    /**
     * A null input throws instead of writing JSON null; whether a null optional field still writes
     * its key depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, uberConfiguration: UberConfiguration?) {
        if (uberConfiguration == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("formatted_value")
        nullableStringAdapter.toJson(writer, uberConfiguration.formattedValue)
        writer.name("formatted_value_one_way")
        nullableStringAdapter.toJson(writer, uberConfiguration.formattedValueOneWay)
        writer.name("latitude")
        doubleAdapter.toJson(writer, uberConfiguration.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, uberConfiguration.longitude)
        writer.name("map_v2")
        nullableMapInfoV2Adapter.toJson(writer, uberConfiguration.map)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UberConfiguration)"
}
