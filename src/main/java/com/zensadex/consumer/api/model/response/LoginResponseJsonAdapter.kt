/*
 * Converts LoginResponse to and from a JSON object for Moshi. Reading walks the keys once, matches
 * each against options by index, decodes its value with a type-specific delegate and marks the key
 * as seen, skipping unknown keys. A new LoginResponse is built only after the closing brace,
 * taking only the seen values. Writing always emits all four keys in one fixed order.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.User
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class LoginResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponse>() {
    /**
     * The order here fixes the indexes selectName returns, 0 to 3, so it must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("authentication_token", "authentication_token_expiration", "session_token", "user")

    /**
     * Both token fields share this one String adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "authenticationToken")

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter<Date?>(Date::class.java, emptySet(), "authenticationTokenExpiration")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter<User?>(User::class.java, emptySet(), "user")

    override fun fromJson(reader: JsonReader): LoginResponse {
        var authenticationToken: String? = null
        var authenticationTokenExpiration: Date? = null
        var sessionToken: String? = null
        var user: User? = null


        // These flags separate a key that is present, even as an explicit null, from one that is
        // absent; an absent key leaves the property at its declared default instead of the local
        // null.
        var authenticationTokenSet = false
        var authenticationTokenExpirationSet = false
        var sessionTokenSet = false
        var userSet = false


        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, each occurrence is decoded and the last value wins; -1 means the
            // name is not in options.
            when (reader.selectName(options)) {
                0 -> {
                    authenticationToken = nullableStringAdapter.fromJson(reader)
                    authenticationTokenSet = true
                }
                1 -> {
                    authenticationTokenExpiration = nullableDateAdapter.fromJson(reader)
                    authenticationTokenExpirationSet = true
                }
                2 -> {
                    sessionToken = nullableStringAdapter.fromJson(reader)
                    sessionTokenSet = true
                }
                3 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    userSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LoginResponse().apply {
            // For example, {"session_token":"abc"} sets only sessionToken, so the other three keep
            // their defaults, here null.
            this.authenticationToken = if (authenticationTokenSet) authenticationToken else this.authenticationToken
            this.authenticationTokenExpiration = if (authenticationTokenExpirationSet) authenticationTokenExpiration else this.authenticationTokenExpiration
            this.sessionToken = if (sessionTokenSet) sessionToken else this.sessionToken
            this.user = if (userSet) user else this.user
        }
    }

    override fun toJson(writer: JsonWriter, value: LoginResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("authentication_token")
        nullableStringAdapter.toJson(writer, value.authenticationToken)

        writer.name("authentication_token_expiration")
        nullableDateAdapter.toJson(writer, value.authenticationTokenExpiration)

        writer.name("session_token")
        nullableStringAdapter.toJson(writer, value.sessionToken)

        writer.name("user")
        nullableUserAdapter.toJson(writer, value.user)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginResponse)"
}
