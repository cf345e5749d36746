/*
 * Converts MapInfoV2 to and from a JSON object with the keys center, zoom_level and marker. Each
 * value is handed to an adapter for its type, taken from the Moshi instance at construction.
 * Reading stores the fields in local nullable variables and skips unknown keys. The object is
 * built only after the closing brace, so the required-field checks run once the whole object has
 * been read.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MapInfoV2JsonAdapter(moshi: Moshi) : JsonAdapter<MapInfoV2>() {

    /**
     * The index order here matches the when branches in fromJson: center is 0, zoom_level is 1 and
     * marker is 2. selectName returns -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("center", "zoom_level", "marker")

    private val locationAdapter: JsonAdapter<Location> = moshi.adapter<Location>(Location::class.java, emptySet(), "center")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java, emptySet(), "zoomLevel")

    private val nullableMarkerAdapter: JsonAdapter<Marker?> = moshi.adapter<Marker?>(Marker::class.java, emptySet(), "marker")

    override fun toString(): String = "GeneratedJsonAdapter(MapInfoV2)"

    override fun fromJson(reader: JsonReader): MapInfoV2 {
        var center: Location? = null
        var zoomLevel: Double? = null
        var marker: Marker? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> center = locationAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'center' was null at ${reader.path}")
                1 -> zoomLevel = doubleAdapter.fromJson(reader) ?:
                    throw JsonDataException("Non-null value 'zoomLevel' was null at ${reader.path}")
                2 -> marker = nullableMarkerAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // center and zoomLevel are required, and a missing key throws here. marker may be absent
        // and then stays null: for example {"center": {...}, "zoom_level": 12.5} yields marker =
        // null.
        return MapInfoV2(
            center = center ?: throw JsonDataException("Required property 'center' missing at ${reader.path}"),
            zoomLevel = zoomLevel ?: throw JsonDataException("Required property 'zoomLevel' missing at ${reader.path}"),
            marker = marker
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapInfoV2?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("center")
        locationAdapter.toJson(writer, value_.center)
        writer.name("zoom_level")
        doubleAdapter.toJson(writer, value_.zoomLevel)
        // A null marker still goes through the nullable adapter, so whether the key is emitted
        // depends on the writer's serializeNulls setting.
        writer.name("marker")
        nullableMarkerAdapter.toJson(writer, value_.marker)
        writer.endObject()
    }
}
