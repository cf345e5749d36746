/*
 * Converts UserCredentials to and from a JSON object with three nullable string fields.
 * UserCredentials has a no-argument constructor and mutable properties. fromJson therefore gathers
 * values into locals while reading, creates the object after endObject, and assigns only the
 * properties whose keys appeared. toJson writes all three keys in a fixed order and passes nulls
 * on to the writer. A single nullable String adapter handles every field.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserCredentialsJsonAdapter(moshi: Moshi) : JsonAdapter<UserCredentials>() {
    /**
     * Index order must match the when branches: 0 is "authentication_token", 1 is "email" and 2 is
     * "password".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("authentication_token", "email", "password")

    /**
     * Because this adapter is nullable, JSON null is accepted for any of the three keys without
     * error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "authenticationToken")

    override fun fromJson(reader: JsonReader): UserCredentials {
        var authenticationToken: String? = null
        var email: String? = null
        var password: String? = null

        reader.beginObject()
        // These flags separate "key absent" from "key present with null", since both leave the
        // local variable null.
        var authenticationToken_set = false
        var email_set = false
        var password_set = false
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    authenticationToken = this.nullableStringAdapter.fromJson(reader)
                    authenticationToken_set = true
                }
                1 -> {
                    email = this.nullableStringAdapter.fromJson(reader)
                    email_set = true
                }
                2 -> {
                    password = this.nullableStringAdapter.fromJson(reader)
                    password_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are ignored whole, including their nested values.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = UserCredentials()
        // Example: {"email":null} sets email_set, so email is assigned null. With no email key,
        // the value from UserCredentials() is kept. Both cases give null while the defaults are
        // null; they would differ only if a property's initializer changed.
        result.authenticationToken = if (authenticationToken_set) authenticationToken else result.authenticationToken
        result.email = if (email_set) email else result.email
        result.password = if (password_set) password else result.password
        return result
    }

    override fun toJson(writer: JsonWriter, value: UserCredentials?) {
        if (value == null) {
            // A null value is rejected rather than written as JSON null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("authentication_token")
        // Null properties still go to the writer. The writer's serializeNulls setting decides
        // whether the key appears in the output.
        this.nullableStringAdapter.toJson(writer, value.authenticationToken)
        writer.name("email")
        this.nullableStringAdapter.toJson(writer, value.email)
        writer.name("password")
        this.nullableStringAdapter.toJson(writer, value.password)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserCredentials)"
    }
}
