/*
 * Converts User to and from a JSON object with four required fields (id, email, first_name,
 * last_name) and two nullable strings. fromJson accepts keys in any order. It rejects an explicit
 * null for a required key straight away, and after endObject it throws for any required key that
 * never appeared. toJson writes all six keys in a fixed order. The three delegate adapters are
 * fetched from Moshi once in the constructor and reused on every call.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserJsonAdapter(moshi: Moshi) : JsonAdapter<User>() {
    /**
     * Indices 0 to 5 here must match the when branches in fromJson, in the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "email", "first_name", "last_name", "phone_number", "smooch_jwt")

    /**
     * This adapter is looked up with Int::class.java, which is Kotlin's primitive int class.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
            emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "email")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "phoneNumber")

    override fun fromJson(reader: JsonReader): User {
        // Every local is nullable even when its property is not, so an absent key stays null and
        // can be detected after the loop.
        var id: Int? = null
        var email: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var phoneNumber: String? = null
        var smoochJwt: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null for id, email, first_name or last_name fails here. The
                // error names the Kotlin property, not the JSON key.
                0 -> id = this.intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> email = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'email' was null at ${reader.path}")
                2 -> firstName = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'firstName' was null at ${reader.path}")
                3 -> lastName = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lastName' was null at ${reader.path}")
                // Both optional keys accept JSON null, and they stay null when absent, so no check
                // follows for them.
                4 -> phoneNumber = this.nullableStringAdapter.fromJson(reader)
                5 -> smoochJwt = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue skips the entire value of an unrecognised key. A repeated key
                    // overwrites the earlier value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":7,"email":"a@b","first_name":"A"} reaches this point with lastName null.
        // It throws "Required property 'lastName' missing", because the checks run in argument
        // order and only the first failure is reported.
        return User(
                id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
                email ?: throw JsonDataException("Required property 'email' missing at ${reader.path}"),
                firstName ?: throw JsonDataException("Required property 'firstName' missing at ${reader.path}"),
                lastName ?: throw JsonDataException("Required property 'lastName' missing at ${reader.path}"),
                phoneNumber,
                smoochJwt
        )
    }

    override fun toJson(writer: JsonWriter, user: User?) {
        // A null user is rejected rather than written as JSON null.
        if (user == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.intAdapter.toJson(writer, user.id)
        writer.name("email")
        this.stringAdapter.toJson(writer, user.email)
        writer.name("first_name")
        this.stringAdapter.toJson(writer, user.firstName)
        writer.name("last_name")
        this.stringAdapter.toJson(writer, user.lastName)
        writer.name("phone_number")
        // Null optional values are passed to the writer, whose serializeNulls setting decides
        // whether the key is written.
        this.nullableStringAdapter.toJson(writer, user.phoneNumber)
        writer.name("smooch_jwt")
        this.nullableStringAdapter.toJson(writer, user.smoochJwt)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(User)"
    }
}
