/*
 * Reads and writes AppInstall as a JSON object with the keys uuid, app and app_build_version,
 * using Moshi's String and Int adapters. fromJson collects whichever known keys appear and skips
 * the rest, then fills any missing field from AppInstall's defaults. toJson always writes all
 * three keys.
 */
package com.zensadex.consumer.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AppInstallJsonAdapter(moshi: Moshi) : JsonAdapter<AppInstall>() {
  /**
   * selectName returns a position in this list, so the order here must match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uuid", "app",
      "app_build_version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "uuid")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "appBuildVersion")

  override fun fromJson(reader: JsonReader): AppInstall? {
    var uuid: String? = null
    var app: String? = null
    var appBuildVersion: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A known key holding an explicit JSON null throws, but a key that is absent stays null and
      // later takes its default.
      when (reader.selectName(options)) {
        0 -> uuid = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'uuid' was null at ${reader.path}")
        1 -> app = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'app' was null at ${reader.path}")
        2 -> appBuildVersion = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'appBuildVersion' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Building this default instance runs getOrCreateUuid, which reads or stores the install UUID
    // in shared preferences even when the JSON supplied a uuid.
    val result = AppInstall()
    return result.copy(
        uuid = uuid ?: result.uuid,
        app = app ?: result.app,
        appBuildVersion = appBuildVersion ?: result.appBuildVersion
    )
  }

  override fun toJson(writer: JsonWriter, value: AppInstall?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value.uuid)
    writer.name("app")
    stringAdapter.toJson(writer, value.app)
    writer.name("app_build_version")
    intAdapter.toJson(writer, value.appBuildVersion)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(AppInstall)"
}
