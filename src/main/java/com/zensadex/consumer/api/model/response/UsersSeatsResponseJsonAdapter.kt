/*
 * Reads and writes UsersSeatsResponse, whose one nullable property userSeats lives under the JSON
 * key seats rather than its own name. Reading decodes seats through a nullable list delegate,
 * skips every other key and applies the value to a new instance; writing always emits seats.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.UserSeat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UsersSeatsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UsersSeatsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("seats")

    /**
     * Typed as nullable, so "seats": null is stored as null instead of being rejected.
     */
    private val nullableListOfUserSeatAdapter: JsonAdapter<List<UserSeat>?> = moshi.adapter<List<UserSeat>?>(Types.newParameterizedType(List::class.java, UserSeat::class.java), emptySet(), "userSeats")

    override fun fromJson(reader: JsonReader): UsersSeatsResponse {
        var userSeats: List<UserSeat>? = null


        // Tracks whether seats appeared at all; without it an absent key would look the same as an
        // explicit null.
        var userSeatsSet = false


        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userSeats = nullableListOfUserSeatAdapter.fromJson(reader)

                    userSeatsSet = true

                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UsersSeatsResponse().apply {
            // For {} the flag stays false and userSeats keeps its declared default, here null.
            this.userSeats = if (userSeatsSet) userSeats else this.userSeats
        }
    }

    override fun toJson(writer: JsonWriter, value: UsersSeatsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("seats")
        nullableListOfUserSeatAdapter.toJson(writer, value.userSeats)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UsersSeatsResponse)"
}
