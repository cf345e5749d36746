/*
 * Reads and writes UberError as a JSON object with the keys status, code and title. fromJson
 * stores each recognised key in a nullable local and skips unknown keys. After the closing brace
 * it builds UberError, throwing JsonDataException if any key was missing; a JSON null for any key
 * fails at once. toJson writes the three keys in a fixed order, using one int adapter and one
 * string adapter that code and title share.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UberErrorJsonAdapter(moshi: Moshi) : JsonAdapter<UberError>() {

    /**
     * Positions 0, 1 and 2 are the indexes that the when in fromJson matches against.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "code", "title")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "status"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "code"
    )

    override fun fromJson(reader: JsonReader): UberError {
        // A repeated key keeps its last value; for {"status":400,"status":404}, status ends as
        // 404.
        var status: Int? = null
        var code: String? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> status = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                1 -> code = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
                2 -> title = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // The elvis checks run in order, so if both status and code are missing, the exception
        // names only status.
        return UberError(
            status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
            code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
            title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, uberError: UberError?) {
        if (uberError == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, uberError.status)
        writer.name("code")
        stringAdapter.toJson(writer, uberError.code)
        writer.name("title")
        stringAdapter.toJson(writer, uberError.title)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UberError)"
}
