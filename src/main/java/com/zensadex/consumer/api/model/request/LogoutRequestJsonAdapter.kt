/*
 * Converts LogoutRequest to and from a JSON object with the keys "device_token",
 * "authentication_token" and "app_install". One nullable String adapter serves both tokens, and a
 * second adapter handles AppInstall. fromJson skips unknown keys and accepts null or missing
 * tokens. It falls back to the default AppInstall when "app_install" is absent. toJson writes all
 * three keys in that order.
 */
package com.zensadex.consumer.api.model.request

import com.zensadex.consumer.model.AppInstall
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class LogoutRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LogoutRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("device_token",
        "authentication_token",
        "app_install")
    
    /**
     * Both token fields share this adapter, even though it is requested under the name
     * "deviceToken".
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
        "deviceToken")
    
    private val appInstallAdapter: JsonAdapter<AppInstall> = moshi.adapter<AppInstall>(AppInstall::class.java,
        emptySet(), "appInstall")
    
    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): LogoutRequest {
        // A token missing from the JSON stays null, the same value that an explicit JSON null
        // gives.
        var deviceToken: String? = null
        var authenticationToken: String? = null
        var appInstall: AppInstall? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> deviceToken = nullableStringAdapter.fromJson(reader)
                1 -> authenticationToken = nullableStringAdapter.fromJson(reader)
                // Only "app_install" rejects JSON null; it throws instead of using the default.
                2 -> appInstall = appInstallAdapter.fromJson(
                    reader) ?: throw JsonDataException("Non-null value 'appInstall' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Build with the default app install first, then take the parsed one if present.
        val result = LogoutRequest(
            deviceToken = deviceToken,
            authenticationToken = authenticationToken
        )
        return result.copy(appInstall = appInstall ?: result.appInstall)
    }
    
    override fun toJson(writer: JsonWriter, value: LogoutRequest?) {
        // A null request throws, so writing a nullable value needs this adapter wrapped with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_token")
        nullableStringAdapter.toJson(writer, value.deviceToken)
        writer.name("authentication_token")
        nullableStringAdapter.toJson(writer, value.authenticationToken)
        writer.name("app_install")
        appInstallAdapter.toJson(writer, value.appInstall)
        writer.endObject()
    }
    
    override fun toString(): String = "GeneratedJsonAdapter(LogoutRequest)"
}
