/*
 * Converts UberRedeemVoucherBody to and from a JSON object whose only read key is code_text. Other
 * keys are skipped while reading. A null or missing code_text makes fromJson throw
 * JsonDataException that names codeText and the reader path. toJson needs a non-null body and
 * writes exactly one key: codeText ABC12 becomes {"code_text":"ABC12"}.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UberRedeemVoucherBodyJsonAdapter(moshi: Moshi) : JsonAdapter<UberRedeemVoucherBody>() {

    private val options: JsonReader.Options = JsonReader.Options.of("code_text")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "codeText"
    )

    /**
     * The object is fully consumed through endObject before the result is built, which leaves the
     * reader just past this value.
     */
    override fun fromJson(reader: JsonReader): UberRedeemVoucherBody {
        var codeText: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> codeText = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'codeText' was null at ${reader.path}")
            }
        }
        reader.endObject()
        return UberRedeemVoucherBody(
            codeText = codeText ?: throw JsonDataException(
                "Required property 'codeText' missing at ${reader.path}"
            )
        )
    }

    override fun toJson(
        writer: JsonWriter,
        uberRedeemVoucherBody: UberRedeemVoucherBody?
    ) {
        if (uberRedeemVoucherBody == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code_text")
        stringAdapter.toJson(writer, uberRedeemVoucherBody.codeText)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UberRedeemVoucherBody)"
}
