/*
 * Reads and writes the immutable UberErrorResponse, which can only be built through its
 * constructor. The errors value is gathered in a local while keys are read and passed to the
 * constructor after endObject, so the key is required: an explicit null or an absent key both
 * throw JsonDataException.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.UberError
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UberErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UberErrorResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("errors")

    private val listOfUberErrorAdapter: JsonAdapter<List<UberError>> = moshi.adapter<List<UberError>>(Types.newParameterizedType(MutableList::class.java, UberError::class.java), emptySet(), "errors")

    override fun fromJson(reader: JsonReader): UberErrorResponse {
        var errors: List<UberError>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null list fails here at once, e.g. {"errors":null}; an empty list [] is
                // accepted.
                0 -> errors = listOfUberErrorAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'errors' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without an errors key reaches this point with the local still null and throws
        // instead of building the response.
        return UberErrorResponse(
                errors = errors ?: throw JsonDataException("Required property 'errors' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: UberErrorResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("errors")
        listOfUberErrorAdapter.toJson(writer, value.errors)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UberErrorResponse)"
}
