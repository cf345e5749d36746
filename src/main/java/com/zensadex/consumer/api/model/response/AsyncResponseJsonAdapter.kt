/*
 * Reads and writes AsyncResponse as a JSON object with one optional async_request_uuid field.
 * fromJson creates the object with its no-argument constructor and then assigns the UUID only if
 * the key was present. toJson hands the value, null or not, to the nullable string adapter.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("DEPRECATION")
class AsyncResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AsyncResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("async_request_uuid")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet<Annotation>(), "asyncRequestUuid")
    override fun fromJson(reader: JsonReader): AsyncResponse {
        // set records whether the key appeared, so an absent key keeps the constructor's default
        // while an explicit JSON null still assigns null.
        var set = false
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Any other key gives -1 and is skipped along with its value.
            when (reader.selectName(options)) {
                0 -> {
                    value = nullableStringAdapter.fromJson(reader)
                    set = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = AsyncResponse()
        result.asyncRequestUuid = if (set) value else result.asyncRequestUuid
        return result
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(")
        append("AsyncResponse")
        append(')')
    }

    override fun toJson(writer: JsonWriter, response: AsyncResponse?) {
        if (response == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("async_request_uuid")
        // A null UUID is written as a JSON null or dropped together with its name, depending on
        // the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, response.asyncRequestUuid)
        writer.endObject()
    }
}
