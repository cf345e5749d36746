/*
 * Converts CreateUserRequestData to and from a JSON object, matching keys against a fixed option
 * table and handing every value to one shared nullable String adapter. fromJson walks the object
 * once, keeps the last value seen for each key and leaves keys it never sees as null. toJson
 * always writes all five keys, so a null field comes out as JSON null.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CreateUserRequestDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateUserRequestData>() {
    /**
     * The positions in this list are the indices selectName returns, so branches 0 to 4 in
     * fromJson must stay in this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email",
        "password", "first_name", "last_name", "phone_number")

    /**
     * The adapter is typed nullable, so a JSON null value becomes a null field and does not fail.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "email")

    override fun fromJson(reader: JsonReader): CreateUserRequestData {
        var email: String? = null
        var password: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var phoneNumber: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> email = nullableStringAdapter.fromJson(reader)
                1 -> password = nullableStringAdapter.fromJson(reader)
                2 -> firstName = nullableStringAdapter.fromJson(reader)
                3 -> lastName = nullableStringAdapter.fromJson(reader)
                4 -> phoneNumber = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CreateUserRequestData(
            email = email,
            password = password,
            firstName = firstName,
            lastName = lastName,
            phoneNumber = phoneNumber,
        )
    }

    override fun toJson(writer: JsonWriter, data: CreateUserRequestData?) {
        if (data == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in a fixed order, each even when its value is null, so the output always has
        // five entries.
        writer.beginObject()
        writer.name("email")
        nullableStringAdapter.toJson(writer, data.email)
        writer.name("password")
        nullableStringAdapter.toJson(writer, data.password)
        writer.name("first_name")
        nullableStringAdapter.toJson(writer, data.firstName)
        writer.name("last_name")
        nullableStringAdapter.toJson(writer, data.lastName)
        writer.name("phone_number")
        nullableStringAdapter.toJson(writer, data.phoneNumber)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CreateUserRequestData)"
    }
}
