/*
 * Converts AsyncReserveParkingPassResponse to and from a JSON object with two required numeric
 * fields. fromJson matches keys by index, reads both values through one shared Long adapter and
 * rejects explicit nulls at once. It checks for absent keys only after endObject, then builds the
 * response. toJson writes parking_pass_id and then seat_id.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("DEPRECATION")
class AsyncReserveParkingPassResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AsyncReserveParkingPassResponse>() {

    /**
     * Index 0 is parking_pass_id and 1 is seat_id; the branches in fromJson rely on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("parking_pass_id", "seat_id")

    /**
     * This one adapter decodes and encodes both Long fields, even though its label names only
     * parkingPassId.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet<Annotation>(), "parkingPassId")

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): AsyncReserveParkingPassResponse {
        var parkingPassId: Long? = null
        var seatId: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched key returns -1 and is skipped together with its value; a repeated key
            // keeps its last value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    parkingPassId = longAdapter.fromJson(reader)
                    if (parkingPassId == null) {
                        throw JsonDataException(
                            "Non-null value 'parkingPassId' was null at ${reader.path}"
                        )
                    }
                }
                1 -> {
                    seatId = longAdapter.fromJson(reader)
                    if (seatId == null) {
                        throw JsonDataException(
                            "Non-null value 'seatId' was null at ${reader.path}"
                        )
                    }
                }
            }
        }
        reader.endObject()
        // For an input such as {"seat_id":3} the loop ends with parkingPassId still null, so this
        // check throws with the reader path.
        if (parkingPassId == null) {
            throw JsonDataException("Required property 'parkingPassId' missing at ${reader.path}")
        }
        if (seatId == null) {
            throw JsonDataException("Required property 'seatId' missing at ${reader.path}")
        }
        return AsyncReserveParkingPassResponse(
            parkingPassId = parkingPassId,
            seatId = seatId
        )
    }

    override fun toJson(writer: JsonWriter, response: AsyncReserveParkingPassResponse?) {
        // Writing a null response throws; wrap the adapter with nullSafe() when null is needed.
        if (response == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("parking_pass_id")
        longAdapter.toJson(writer, response.parkingPassId)
        writer.name("seat_id")
        longAdapter.toJson(writer, response.seatId)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(AsyncReserveParkingPassResponse)"
}
