/*
 * Converts LoginRequest to and from a JSON object keyed "app_install" and "user"; LoginRequest is
 * a mutable class with no constructor parameters. fromJson collects the values in locals, then
 * assigns them onto a fresh LoginRequest, so any key that is not present keeps the property's
 * initial value. toJson writes both keys in a fixed order and passes userCredentials through a
 * nullable adapter.
 */
package com.zensadex.consumer.api.model.request

import com.zensadex.consumer.api.model.UserCredentials
import com.zensadex.consumer.model.AppInstall
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {
    /**
     * This order differs from the property order: index 0 is "app_install" and 1 is "user".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_install", "user")
    
    private val appInstallAdapter: JsonAdapter<AppInstall> = moshi.adapter<AppInstall>(AppInstall::class.java,
        emptySet(), "appInstall")
    
    private val nullableUserCredentialsAdapter: JsonAdapter<UserCredentials?> =
        moshi.adapter<UserCredentials?>(UserCredentials::class.java, emptySet(), "userCredentials")
    
    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): LoginRequest {
        var appInstall: AppInstall? = null
        // Records whether "user" appeared, which separates an explicit JSON null from a missing
        // key; both cases end with null credentials because the default is null.
        var userCredentialsSet = false
        var userCredentials: UserCredentials? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for "app_install" throws, while "user" accepts null.
                0 -> appInstall = appInstallAdapter.fromJson(
                    reader) ?: throw JsonDataException("Non-null value 'appInstall' was null at ${reader.path}")
                1 -> {
                    userCredentials = nullableUserCredentialsAdapter.fromJson(reader)
                    userCredentialsSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LoginRequest().apply {
            // For example, {"user":null} leaves appInstall null here, so the object keeps its
            // AppInstall() default and userCredentials is set to null.
            this.appInstall = appInstall ?: this.appInstall
            this.userCredentials = if (userCredentialsSet) userCredentials else this.userCredentials
        }
    }
    
    override fun toJson(writer: JsonWriter, value: LoginRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_install")
        appInstallAdapter.toJson(writer, value.appInstall)
        writer.name("user")
        nullableUserCredentialsAdapter.toJson(writer, value.userCredentials)
        writer.endObject()
    }
    
    override fun toString(): String = "GeneratedJsonAdapter(LoginRequest)"
}
