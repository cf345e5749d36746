/*
 * Reads and writes NullableUberConfiguration as a JSON object whose five keys are all optional.
 * selectName turns each known key into its index in options, the matching when branch fills that
 * field, and unknown keys are skipped. toJson writes the same five names, so its output reads back
 * into an equal object. Nothing here checks that latitude and longitude arrive together, so a
 * parse can produce a partly filled object.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.NullPointerException

class NullableUberConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<NullableUberConfiguration>() {
    /**
     * Indices 0 to 4 must line up with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "formatted_value",
            "formatted_value_one_way",
            "latitude",
            "longitude",
            "map_v2")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "formattedValue")
    /**
     * javaObjectType asks for java.lang.Double, whose Moshi adapter passes a JSON null through as
     * null. latitude and longitude share this adapter.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "latitude")
    private val nullableMapInfoV2Adapter: JsonAdapter<MapInfoV2?> =
            moshi.adapter(MapInfoV2::class.java, emptySet(), "map")

    override fun fromJson(reader: JsonReader): NullableUberConfiguration? {
        var formattedValue: String? = null
        var formattedValueOneWay: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var map: MapInfoV2? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // For {"latitude":52.1,"map_v2":null}, latitude is 52.1 and the other four fields stay
            // null, the same as missing keys.
            when (reader.selectName(options)) {
                0 -> formattedValue = nullableStringAdapter.fromJson(reader)
                1 -> formattedValueOneWay = nullableStringAdapter.fromJson(reader)
                2 -> latitude = nullableDoubleAdapter.fromJson(reader)
                3 -> longitude = nullableDoubleAdapter.fromJson(reader)
                4 -> map = nullableMapInfoV2Adapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NullableUberConfiguration(
                formattedValue = formattedValue,
                formattedValueOneWay = formattedValueOneWay,
                latitude = latitude,
                longitude = longitude,
                map = map)
    }

    override fun toJson(writer: JsonWriter, configuration: NullableUberConfiguration?) {
        // A null value is refused here. Wrapping the adapter with nullSafe() writes JSON null
        // instead.
        if (configuration == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its value is null. Whether nulls appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("formatted_value")
        nullableStringAdapter.toJson(writer, configuration.formattedValue)
        writer.name("formatted_value_one_way")
        nullableStringAdapter.toJson(writer, configuration.formattedValueOneWay)
        writer.name("latitude")
        nullableDoubleAdapter.toJson(writer, configuration.latitude)
        writer.name("longitude")
        nullableDoubleAdapter.toJson(writer, configuration.longitude)
        writer.name("map_v2")
        nullableMapInfoV2Adapter.toJson(writer, configuration.map)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NullableUberConfiguration)"
}
