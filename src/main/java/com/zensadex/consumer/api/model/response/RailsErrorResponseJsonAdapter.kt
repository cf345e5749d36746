/*
 * Reads and writes RailsErrorResponse, whose errors property maps a field name to its messages, as
 * in {"errors":{"email":["is blank"]}}. Reading decodes errors through a nested map-of-lists
 * delegate, skips unknown keys and applies the result to a new instance; writing always emits the
 * errors key.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class RailsErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RailsErrorResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("errors")

    /**
     * Types.newParameterizedType builds the full Map<String, List<String>> type so Moshi can
     * choose adapters for the nested list.
     */
    private val mapOfStringListOfStringAdapter: JsonAdapter<Map<String, List<String>>> = moshi.adapter<Map<String, List<String>>>(Types.newParameterizedType(MutableMap::class.java, String::class.java, Types.newParameterizedType(MutableList::class.java, String::class.java)), emptySet(), "errors")

    override fun fromJson(reader: JsonReader): RailsErrorResponse {
        var errors: Map<String, List<String>>? = null


        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit "errors": null throws here with the reader's path, since the
                    // property is non-null.
                    errors = mapOfStringListOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'errors' was null at ${reader.path}")

                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RailsErrorResponse().apply {
            // A missing key leaves the empty-map default, so {} parses to a response with no
            // errors.
            this.errors = errors ?: this.errors
        }
    }

    override fun toJson(writer: JsonWriter, value: RailsErrorResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("errors")
        mapOfStringListOfStringAdapter.toJson(writer, value.errors)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RailsErrorResponse)"
}
