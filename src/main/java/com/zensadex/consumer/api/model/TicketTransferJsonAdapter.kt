/*
 * Converts TicketTransfer to and from a JSON object whose five keys are all required. fromJson
 * reads the keys in any order, storing each in a nullable local. It builds the object only after
 * endObject, so an absent key fails with a path at the end of the object, while an explicit null
 * fails at once. toJson writes every key in a fixed order. The adapters come from the supplied
 * Moshi at construction and are reused on every call.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TicketTransferJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TicketTransfer>() {
    /**
     * The indexes selectName returns follow this order: 0 id, 1 current_user_is_receiver, 2
     * sender_email, 3 receiver_email, 4 status. The when branches below depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "current_user_is_receiver", "sender_email", "receiver_email", "status")

    /**
     * One string adapter serves id, both emails and status.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "currentUserIsReceiver")


    override fun fromJson(reader: JsonReader): TicketTransfer {
        var id: String? = null
        // Kept as a nullable Boolean instead of defaulting to false, so a missing
        // current_user_is_receiver key is reported rather than silently read as false.
        var currentUserIsReceiver: Boolean? = null
        var senderEmail: String? = null
        var receiverEmail: String? = null
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at ${reader.path}")

                // A JSON null here throws even though booleanAdapter itself returned null.
                1 -> currentUserIsReceiver = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'currentUserIsReceiver' was null at ${reader.path}")

                2 -> senderEmail = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'senderEmail' was null at ${reader.path}")

                3 -> receiverEmail = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'receiverEmail' was null at ${reader.path}")

                4 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'status' was null at ${reader.path}")

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each check runs in argument order, so when several keys are missing only the first,
        // starting from id, is named in the exception.
        return TicketTransfer(
            id = id
                ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            currentUserIsReceiver = currentUserIsReceiver
                ?: throw JsonDataException(
                    "Required property 'currentUserIsReceiver' missing at ${reader.path}"),
            senderEmail = senderEmail
                ?: throw JsonDataException("Required property 'senderEmail' missing at ${reader.path}"),
            receiverEmail = receiverEmail
                ?: throw JsonDataException("Required property 'receiverEmail' missing at ${reader.path}"),
            status = status
                ?: throw JsonDataException("Required property 'status' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: TicketTransfer?) {
        // Null input throws instead of producing JSON null; the message names nullSafe as the
        // wrapper to use for nullable values.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("current_user_is_receiver")
        booleanAdapter.toJson(writer, value.currentUserIsReceiver)
        writer.name("sender_email")
        stringAdapter.toJson(writer, value.senderEmail)
        writer.name("receiver_email")
        stringAdapter.toJson(writer, value.receiverEmail)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TicketTransfer)"
}
