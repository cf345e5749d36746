/*
 * Converts VenueSummary to and from JSON, with a required "name" and an optional "locality".
 * fromJson throws on a null name, either at the key or after endObject if the key never appears.
 * locality passes through unchanged, null included. toJson writes both keys, so a null locality is
 * written as JSON null.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VenueSummaryJsonAdapter(moshi: Moshi) : JsonAdapter<VenueSummary>() {
    /**
     * Index 0 is "name" and 1 is "locality", matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "locality")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * Same String type; used for locality so a JSON null passes instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "locality")

    override fun fromJson(reader: JsonReader): VenueSummary {
        var name: String? = null
        var locality: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                // An absent key and a JSON null both leave locality null.
                1 -> locality = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A blank locality such as "" is kept exactly as read. Only nameAndLocality treats it like
        // null.
        return VenueSummary(
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                locality = locality
        )
    }

    /**
     * A null value throws instead of being written as JSON null, so only non-null summaries may be
     * passed here.
     */
    override fun toJson(writer: JsonWriter, value: VenueSummary?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("locality")
        nullableStringAdapter.toJson(writer, value.locality)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(VenueSummary)"
}
