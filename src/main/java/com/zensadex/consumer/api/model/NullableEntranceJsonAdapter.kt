/*
 * Converts NullableEntrance to and from a JSON object with the keys event_id, description,
 * early_entry and map. Every field uses a nullable adapter, so fromJson never rejects a null or
 * missing value. It only assigns what it finds, skips unknown keys and builds the object after
 * endObject. toJson names all four keys in a fixed order and passes nulls through to the nullable
 * adapters.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NullableEntranceJsonAdapter(moshi: Moshi) : JsonAdapter<NullableEntrance>() {

    private val options: JsonReader.Options = JsonReader.Options.of("event_id", "description", "early_entry", "map")

    /**
     * javaObjectType asks for the boxed Integer type, so the adapter can return null instead of
     * needing a primitive int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "eventId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "description")

    /**
     * A boxed Boolean is used for the same reason, so early_entry can be null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "earlyEntry")

    private val nullableMapInfoAdapter: JsonAdapter<MapInfo?> = moshi.adapter<MapInfo?>(MapInfo::class.java, emptySet(), "mapInfo")

    override fun toString(): String = "GeneratedJsonAdapter(NullableEntrance)"

    override fun fromJson(reader: JsonReader): NullableEntrance {
        var eventId: Int? = null
        var description: String? = null
        var earlyEntry: Boolean? = null
        var mapInfo: MapInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The returned index follows the options order: event_id is 0, description is 1,
            // early_entry is 2, map is 3 and an unknown key is -1.
            when (reader.selectName(options)) {
                // Every field accepts null or absence, so nothing is validated. An empty object {}
                // yields all nulls, which makes isZensaDexNull() true.
                0 -> eventId = nullableIntAdapter.fromJson(reader)
                1 -> description = nullableStringAdapter.fromJson(reader)
                2 -> earlyEntry = nullableBooleanAdapter.fromJson(reader)
                3 -> mapInfo = nullableMapInfoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A partly filled object such as {"event_id": 7} comes back with the other three fields
        // null. isZensaDexNull is then false, yet toNonNullableObject would throw.
        return NullableEntrance(
            eventId = eventId,
            description = description,
            earlyEntry = earlyEntry,
            mapInfo = mapInfo
        )
    }

    override fun toJson(writer: JsonWriter, value_: NullableEntrance?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("event_id")
        nullableIntAdapter.toJson(writer, value_.eventId)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("early_entry")
        nullableBooleanAdapter.toJson(writer, value_.earlyEntry)
        writer.name("map")
        nullableMapInfoAdapter.toJson(writer, value_.mapInfo)
        writer.endObject()
    }
}
