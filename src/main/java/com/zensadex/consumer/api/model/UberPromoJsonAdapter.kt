/*
 * Maps UberPromo to and from a JSON object with the single key applied_promotion_codes. fromJson
 * skips every other key and keeps the last value if the key repeats. It throws JsonDataException
 * when the value is null or the key never appears. toJson writes only that key, so other fields in
 * the input are lost in a round trip.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UberPromoJsonAdapter(moshi: Moshi) : JsonAdapter<UberPromo>() {

    private val options: JsonReader.Options = JsonReader.Options.of("applied_promotion_codes")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "appliedPromoCode"
    )

    override fun fromJson(reader: JsonReader): UberPromo {
        var appliedPromoCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for applied_promotion_codes and -1 for any other key; -1 leaves
            // the name unread, which is why skipName comes before skipValue.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> appliedPromoCode = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'appliedPromoCode' was null at ${reader.path}"
                    )
            }
        }
        reader.endObject()
        return UberPromo(
            appliedPromoCode = appliedPromoCode ?: throw JsonDataException(
                "Required property 'appliedPromoCode' missing at ${reader.path}"
            )
        )
    }

    /**
     * A null UberPromo throws NullPointerException; wrapping the adapter with nullSafe makes it
     * write JSON null instead.
     */
    override fun toJson(writer: JsonWriter, uberPromo: UberPromo?) {
        if (uberPromo == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("applied_promotion_codes")
        stringAdapter.toJson(writer, uberPromo.appliedPromoCode)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UberPromo)"
}
