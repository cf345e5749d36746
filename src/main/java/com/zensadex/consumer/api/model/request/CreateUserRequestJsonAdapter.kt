/*
 * Converts CreateUserRequest to and from a JSON object with the keys "user" and "app_install".
 * Each value is handled by an adapter obtained from the Moshi instance at construction. fromJson
 * reads the keys in any order and skips unknown ones. It then builds the request, keeping the
 * default AppInstall when "app_install" is absent. toJson writes both keys in a fixed order and
 * rejects a null request.
 */
package com.zensadex.consumer.api.model.request

import com.zensadex.consumer.api.model.CreateUserRequestData
import com.zensadex.consumer.model.AppInstall
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class CreateUserRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateUserRequest>() {
    /**
     * The when branches in fromJson match on this index order: 0 is "user" and 1 is "app_install".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user", "app_install")
    
    private val createUserRequestDataAdapter: JsonAdapter<CreateUserRequestData> =
        moshi.adapter<CreateUserRequestData>(CreateUserRequestData::class.java, emptySet(),
            "createUserRequestData")
    
    private val appInstallAdapter: JsonAdapter<AppInstall> = moshi.adapter<AppInstall>(AppInstall::class.java,
        emptySet(), "appInstall")
    
    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): CreateUserRequest {
        // Null here means the key has not been seen yet; a repeated key overwrites the earlier
        // value, so the last one wins.
        var createUserRequestData: CreateUserRequestData? = null
        var appInstall: AppInstall? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either key throws instead of falling back, because
                // both properties are non-null.
                0 -> createUserRequestData = createUserRequestDataAdapter.fromJson(
                    reader) ?: throw JsonDataException("Non-null value 'createUserRequestData' was null at ${reader.path}")
                1 -> appInstall = appInstallAdapter.fromJson(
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
        val result = CreateUserRequest(
            createUserRequestData = createUserRequestData ?: throw JsonDataException("Required property 'createUserRequestData' missing at ${reader.path}")
        )
        // For example, {"user":{...},"other":1} skips "other" and leaves appInstall null, so the
        // copy keeps the AppInstall() default built above; a missing "user" has already thrown.
        return result.copy(appInstall = appInstall ?: result.appInstall)
    }
    
    override fun toJson(writer: JsonWriter, value: CreateUserRequest?) {
        // A null request throws here, so callers that need null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user")
        createUserRequestDataAdapter.toJson(writer, value.createUserRequestData)
        writer.name("app_install")
        appInstallAdapter.toJson(writer, value.appInstall)
        writer.endObject()
    }
    
    override fun toString(): String = "GeneratedJsonAdapter(CreateUserRequest)"
}
