/*
 * Converts MapInfo to and from a JSON object with Moshi. The four coordinate keys go through a
 * boxed Double adapter and may be null or missing. zoom_level goes through a primitive adapter and
 * is required, and unknown keys are skipped. toJson writes all five keys in a fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
class MapInfoJsonAdapter(moshi: Moshi) : JsonAdapter<MapInfo>() {
    /**
     * Indexes 0 to 4 here match the when branches in fromJson.
     */
    private val options = JsonReader.Options.of("latitude", "longitude", "center_latitude", "center_longitude", "zoom_level")
    private val nullableDoubleAdapter = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "latitude")
    /**
     * A primitive double adapter, so zoom_level must be a number; a null result from it is turned
     * into a JsonDataException.
     */
    private val doubleAdapter = moshi.adapter<Double>(Double::class.javaPrimitiveType!!, emptySet(), "zoomLevel")

    override fun fromJson(reader: JsonReader): MapInfo {
        var latitude: Double? = null
        var longitude: Double? = null
        var centerLatitude: Double? = null
        var centerLongitude: Double? = null
        var zoomLevel: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // No null check here: a null or absent coordinate leaves the field null, which
                // MapInfo's location helpers turn into a null LatLng.
                0 -> latitude = nullableDoubleAdapter.fromJson(reader)
                1 -> longitude = nullableDoubleAdapter.fromJson(reader)
                2 -> centerLatitude = nullableDoubleAdapter.fromJson(reader)
                3 -> centerLongitude = nullableDoubleAdapter.fromJson(reader)
                4 -> zoomLevel = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'zoomLevel' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only zoom_level is enforced as present; an object with just zoom_level yields a MapInfo
        // with no pin and no center.
        return MapInfo(
                latitude = latitude,
                longitude = longitude,
                centerLatitude = centerLatitude,
                centerLongitude = centerLongitude,
                zoomLevel = zoomLevel ?: throw JsonDataException("Required property 'zoomLevel' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: MapInfo?) {
        // A null MapInfo is rejected; wrap the adapter with nullSafe() to write JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        nullableDoubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        nullableDoubleAdapter.toJson(writer, value.longitude)
        writer.name("center_latitude")
        nullableDoubleAdapter.toJson(writer, value.centerLatitude)
        writer.name("center_longitude")
        nullableDoubleAdapter.toJson(writer, value.centerLongitude)
        writer.name("zoom_level")
        doubleAdapter.toJson(writer, value.zoomLevel)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MapInfo)"
}
