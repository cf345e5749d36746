/*
 * Converts Tier to and from a JSON object with one required key, "name". fromJson reads keys until
 * the object ends and ignores any others. It builds the Tier only after endObject, so a missing
 * name fails at the end of the object.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TierJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Tier>() {
    /**
     * Only one option, so selectName returns 0 for "name" and -1 for every other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    override fun fromJson(reader: JsonReader): Tier {

        var name: String? = null
        reader.beginObject()

        while (reader.hasNext()) {

            when (reader.selectName(options)) {
                // An explicit JSON null fails here, before the remaining keys are read.
                0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'name' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Here name is null only if the key never appeared, for example in {} or {"title":"x"}.
        return Tier(
            name = name
                ?: throw JsonDataException("Required property 'name' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Tier?) {

        if (value == null) {
            // Null input throws; wrap the adapter with nullSafe to write JSON null.
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Tier)"
}
