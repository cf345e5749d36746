/*
 * Reads and writes OnlineCheckInAvailability, whose one key online_checkin_has_started is required
 * and must hold a boolean. When that key is missing or null, parsing fails with JsonDataException
 * rather than returning a default. Extra keys are skipped.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.NullPointerException

class OnlineCheckInAvailabilityJsonAdapter(moshi: Moshi) : JsonAdapter<OnlineCheckInAvailability>() {
    private val options: JsonReader.Options = JsonReader.Options.of("online_checkin_has_started")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "hasStarted")

    override fun fromJson(reader: JsonReader): OnlineCheckInAvailability? {
        // Declared as Boolean? so that a missing key, which leaves it null, can be told apart from
        // false.
        var hasStarted: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> hasStarted = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'hasStarted' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For a top-level {"other":1}, hasStarted stays null and this throws, naming the path $.
        return OnlineCheckInAvailability(
                hasStarted ?: throw JsonDataException("Required property 'hasStarted' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, availability: OnlineCheckInAvailability?) {
        if (availability == null) {
            // toJson refuses null in the same way as NullableUberConfiguration's adapter, and
            // nullSafe() wraps it to write JSON null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("online_checkin_has_started")
        booleanAdapter.toJson(writer, availability.hasStarted)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OnlineCheckInAvailability)"
}
