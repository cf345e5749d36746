/*
 * Converts TicketDeliveryInfo to and from a JSON object with snake_case keys. fromJson accepts the
 * keys in any order through the options table and holds each field in a nullable local. It builds
 * the object only after the closing brace, so a missing required key is reported once the whole
 * object has been read. toJson writes the four keys in a fixed order. Both string adapters are
 * fetched from the supplied Moshi once, at construction, and reused on every call.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TicketDeliveryInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TicketDeliveryInfo>() {
    /**
     * The position of each key sets the index selectName returns: 0 delivery_type_key, 1
     * delivery_message, 2 display_name, 3 header_message. Reordering this list without changing
     * the when branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("delivery_type_key",
        "delivery_message", "display_name", "header_message")

    /**
     * Shared by the three required fields; a null result from it is turned into a
     * JsonDataException inside fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "deliveryTypeKey")

    /**
     * Used only for header_message, the one field that may be null or absent.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "headerMessage")

    override fun fromJson(reader: JsonReader): TicketDeliveryInfo {
        var deliveryTypeKey: String? = null
        var deliveryMessage: String? = null
        var displayName: String? = null
        var headerMessage: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails here at once, before the rest of
                // the object is read.
                0 -> deliveryTypeKey = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'deliveryTypeKey' was null at ${reader.path}")

                1 -> deliveryMessage = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'deliveryMessage' was null at ${reader.path}")

                2 -> displayName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'displayName' was null at ${reader.path}")

                // A JSON null and a missing header_message both leave headerMessage null, so the
                // built object cannot tell the two cases apart.
                3 -> headerMessage = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required local that is still null here means its key never appeared. For example,
        // {"delivery_type_key":"a","display_name":"b"} fails with deliveryMessage missing.
        return TicketDeliveryInfo(
            deliveryTypeKey = deliveryTypeKey
                ?: throw JsonDataException("Required property 'deliveryTypeKey' missing at ${reader.path}"),
            deliveryMessage = deliveryMessage
                ?: throw JsonDataException("Required property 'deliveryMessage' missing at ${reader.path}"),
            displayName = displayName
                ?: throw JsonDataException("Required property 'displayName' missing at ${reader.path}"),
            headerMessage = headerMessage
        )
    }

    override fun toJson(writer: JsonWriter, value: TicketDeliveryInfo?) {
        if (value == null) {
            // Rejects null instead of writing JSON null; callers that need null output must wrap
            // the adapter with nullSafe.
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("delivery_type_key")
        stringAdapter.toJson(writer, value.deliveryTypeKey)
        writer.name("delivery_message")
        stringAdapter.toJson(writer, value.deliveryMessage)
        writer.name("display_name")
        stringAdapter.toJson(writer, value.displayName)
        writer.name("header_message")
        // A null headerMessage is written as JSON null, or dropped with its name when the writer
        // does not serialize nulls.
        nullableStringAdapter.toJson(writer, value.headerMessage)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TicketDeliveryInfo)"
}
