/*
 * Reads and writes LogoutResponse, which has no properties, as a JSON object. With an empty
 * options table selectName returns -1 for every key, so each key and value is skipped:
 * {"status":"ok"} and {} both yield a new empty LogoutResponse. Writing always emits {}, and a
 * null value throws.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LogoutResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LogoutResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): LogoutResponse {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LogoutResponse().apply {
        }
    }

    override fun toJson(writer: JsonWriter, value: LogoutResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LogoutResponse)"
}
