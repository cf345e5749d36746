/*
 * Converts AsyncRefreshSecureEntryTokenResponse to and from a JSON object. fromJson reads the keys
 * in a single pass, matches each one to an index in options, and hands the value to the long or
 * string adapter. It builds the response only after the object closes and both fields are known to
 * be non-null. toJson writes the two fields in a fixed order.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("DEPRECATION")
class AsyncRefreshSecureEntryTokenResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AsyncRefreshSecureEntryTokenResponse>() {

    /**
     * The index order here must match the branches in fromJson: 0 is seat_id and 1 is
     * secure_entry_token.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("seat_id", "secure_entry_token")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet<Annotation>(), "seatId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "secureEntryToken")

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): AsyncRefreshSecureEntryTokenResponse {
        var seatId: Long? = null
        var secureEntryToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1, and the key and its value are skipped, so extra fields in
            // the payload are ignored.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If seat_id appears twice, the later value overwrites the earlier one.
                    seatId = longAdapter.fromJson(reader)
                    // An explicit JSON null fails here at once with the reader path, rather than
                    // being reported later as missing.
                    if (seatId == null) {
                        throw JsonDataException(
                            "Non-null value 'seatId' was null at ${reader.path}"
                        )
                    }
                }
                1 -> {
                    secureEntryToken = stringAdapter.fromJson(reader)
                    if (secureEntryToken == null) {
                        throw JsonDataException(
                            "Non-null value 'secureEntryToken' was null at ${reader.path}"
                        )
                    }
                }
            }
        }
        reader.endObject()
        // A missing key is caught only after the object ends; for example {"seat_id":5} reaches
        // this point with secureEntryToken null, so the next check throws.
        if (seatId == null) {
            throw JsonDataException("Required property 'seatId' missing at ${reader.path}")
        }
        if (secureEntryToken == null) {
            throw JsonDataException("Required property 'secureEntryToken' missing at ${reader.path}")
        }
        return AsyncRefreshSecureEntryTokenResponse(
            seatId = seatId,
            secureEntryToken = secureEntryToken
        )
    }

    override fun toJson(writer: JsonWriter, response: AsyncRefreshSecureEntryTokenResponse?) {
        if (response == null) {
            // A null response cannot be written; a caller that needs null output must wrap this
            // adapter with nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("seat_id")
        longAdapter.toJson(writer, response.seatId)
        writer.name("secure_entry_token")
        stringAdapter.toJson(writer, response.secureEntryToken)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(AsyncRefreshSecureEntryTokenResponse)"
}
