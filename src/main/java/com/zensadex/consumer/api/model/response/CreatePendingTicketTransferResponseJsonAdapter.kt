/*
 * Converts CreatePendingTicketTransferResponse to and from a JSON object holding a single required
 * boolean. fromJson skips unknown keys, decodes is_pending_transfer through the Boolean adapter,
 * and fails on a JSON null or a missing key. toJson writes the flag as the object's only field.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("DEPRECATION")
class CreatePendingTicketTransferResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreatePendingTicketTransferResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("is_pending_transfer")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet<Annotation>(), "isPendingTransfer")

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): CreatePendingTicketTransferResponse {
        // This stays null until the key is read, which lets the method tell whether the flag was
        // ever present; a Kotlin Boolean default could not show that.
        var isPendingTransfer: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is the only match; every other key gives -1 and is skipped with its value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    isPendingTransfer = booleanAdapter.fromJson(reader)
                    // A literal null such as {"is_pending_transfer":null} fails here at once,
                    // before the object is finished.
                    if (isPendingTransfer == null) {
                        throw JsonDataException(
                            "Non-null value 'isPendingTransfer' was null at ${reader.path}"
                        )
                    }
                }
            }
        }
        reader.endObject()
        // For an empty object {} the loop never runs, so the flag is still null here and this
        // throws.
        if (isPendingTransfer == null) {
            throw JsonDataException("Required property 'isPendingTransfer' missing at ${reader.path}")
        }
        return CreatePendingTicketTransferResponse(isPendingTransfer = isPendingTransfer)
    }

    override fun toJson(writer: JsonWriter, response: CreatePendingTicketTransferResponse?) {
        // A null response cannot be encoded; wrap the adapter with nullSafe() for nullable output.
        if (response == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_pending_transfer")
        booleanAdapter.toJson(writer, response.isPendingTransfer)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(CreatePendingTicketTransferResponse)"
}
