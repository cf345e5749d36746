/*
 * Converts an OnlineCheckInConfiguration to and from a JSON object with the keys start_time,
 * checkin_url and availability_url. fromJson walks the object key by key, matches each name
 * against options by position and hands the value to dateAdapter or stringAdapter. toJson writes
 * the three keys in that same order. All three properties are required: a JSON null fails as soon
 * as it is read, while an absent key fails only after the whole object has been read.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

@Suppress("unused", "MemberVisibilityCanBePrivate")
class OnlineCheckInConfigurationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OnlineCheckInConfiguration>() {
  /**
   * Key order matters because selectName returns the index into this list: start_time is 0,
   * checkin_url is 1 and availability_url is 2, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("start_time",
      "checkin_url", "availability_url")

  /**
   * How start_time is encoded is left to whatever Date adapter the supplied Moshi provides.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "startTime")

  /**
   * One string adapter serves both URL properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "checkinUrl")

  public override fun fromJson(reader: JsonReader): OnlineCheckInConfiguration {
    var startTime: Date? = null
    var checkinUrl: String? = null
    var availabilityUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          startTime = dateAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'startTime' was null at ${reader.path}")
        }
        1 -> {
          checkinUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'checkinUrl' was null at ${reader.path}")
        }
        2 -> {
          availabilityUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'availabilityUrl' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked only here, after endObject, so the error path points past the
    // object. A key repeated in the JSON keeps its last value.
    return OnlineCheckInConfiguration(
        startTime = startTime ?: throw JsonDataException(
            "Required property 'startTime' missing at ${reader.path}"),
        checkinUrl = checkinUrl ?: throw JsonDataException(
            "Required property 'checkinUrl' missing at ${reader.path}"),
        availabilityUrl = availabilityUrl ?: throw JsonDataException(
            "Required property 'availabilityUrl' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: OnlineCheckInConfiguration?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("start_time")
    dateAdapter.toJson(writer, value.startTime)
    writer.name("checkin_url")
    stringAdapter.toJson(writer, value.checkinUrl)
    writer.name("availability_url")
    stringAdapter.toJson(writer, value.availabilityUrl)
    writer.endObject()
  }

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("OnlineCheckInConfiguration").append(')') }
}
