/*
 * Reads and writes the ZensaDexResponse<T> envelope, whose data key holds a payload of any type.
 * Reading decodes data with the delegate for T if present, skips other keys and applies the value
 * to a new envelope; writing always emits data.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Generic adapter for ZensaDexResponse; types[0] must hold the type argument for T, so an empty
 * types array throws at construction.
 */
class ZensaDexResponseJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<ZensaDexResponse<T>>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    /**
     * For ZensaDexResponse<List<UserSeat>>, types[0] is List<UserSeat>, so the delegate is that
     * list's adapter and T's full generic type must be passed in.
     */
    private val nullableTNullableAnyAdapter: JsonAdapter<T?> = moshi.adapter<T>(types[0], emptySet(), "data")

    override fun fromJson(reader: JsonReader): ZensaDexResponse<T> {
        var data: T? = null


        var dataSet = false


        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = nullableTNullableAnyAdapter.fromJson(reader)

                    dataSet = true

                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ZensaDexResponse<T>().apply {
            // The cast is unchecked because T is erased, so a JSON null passes through as null; an
            // absent data key keeps the envelope's default.
            this.data = if (dataSet) data as T else this.data
        }
    }

    override fun toJson(writer: JsonWriter, value: ZensaDexResponse<T>?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullableTNullableAnyAdapter.toJson(writer, value.data)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ZensaDexResponse)"
}
