/*
 * Converts UberVoucherError to and from a JSON object with two required string fields, "code" and
 * "message". fromJson reads the keys in any order into nullable locals. It builds the result only
 * after endObject, so a missing field is detected once the whole object has been read. toJson
 * always writes both keys in a fixed order. One String adapter, fetched once in the constructor,
 * serves both directions.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UberVoucherErrorJsonAdapter(moshi: Moshi) : JsonAdapter<UberVoucherError>() {
    /**
     * Index order must match the when branches in fromJson: 0 is "code" and 1 is "message".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

    /**
     * This single non-null String adapter is used for both fields, although it was requested with
     * the "code" name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "code")

    override fun fromJson(reader: JsonReader): UberVoucherError {
        var code: String? = null
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null for a known key fails here, before the missing-property
                // check. For example, {"code":null} throws at this point.
                0 -> code = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
                1 -> message = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole nested object or array. If a key repeats, the
                    // later value overwrites the earlier one.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both checks run only after endObject. The first absent property, in argument order, is
        // the one reported.
        return UberVoucherError(
                code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
                message ?: throw JsonDataException("Required property 'message' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: UberVoucherError?) {
        if (value == null) {
            // A null value is rejected instead of being written as JSON null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        this.stringAdapter.toJson(writer, value.code)
        writer.name("message")
        this.stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UberVoucherError)"
    }
}
