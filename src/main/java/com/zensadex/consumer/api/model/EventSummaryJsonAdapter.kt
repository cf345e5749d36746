/*
 * Converts between JSON objects and EventSummary by hand, with one Moshi adapter per value type
 * fetched once in the constructor and reused. fromJson matches each key to an index through
 * options, reads the value with the adapter for its type, and holds it in a nullable local. Only
 * after the object closes does it build EventSummary, throwing JsonDataException for any required
 * property that was null or absent. toJson writes every property back under the same keys in a
 * fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class EventSummaryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EventSummary>() {
  /**
   * Positions here are the contract with the when branches in fromJson: selectName returns a key's
   * index, so "starts_at" gives 5, and inserting or reordering a name shifts every branch after
   * it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "public_identifier", "name",
      "image_url", "event_list_image_url", "starts_at", "starts_at_tba", "timezone", "past_event",
      "date_name_override", "is_postponed")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * One String adapter serves all six non-null string properties; the property name passed is only
   * the first of them.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "publicIdentifier")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "startsAt")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "startsAtTba")

  /**
   * Same String type as stringAdapter but used only for date_name_override, where a JSON null is
   * kept rather than rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dateNameOverride")

  /**
   * Either returns a complete EventSummary or throws. A key given as JSON null fails at once, an
   * absent required key fails after the object ends, and a repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): EventSummary? {
    // Each local stays null until its key is read, so after the loop null means the key never
    // appeared.
    var id: Long? = null
    var publicIdentifier: String? = null
    var name: String? = null
    var imageUrl: String? = null
    var eventListImageUrl: String? = null
    var startsAt: Date? = null
    var startsAtTba: Boolean? = null
    var stringifiedTimezone: String? = null
    var pastEvent: Boolean? = null
    var dateNameOverride: String? = null
    var isPostponed: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = longAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> publicIdentifier = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'publicIdentifier' was null at ${reader.path}")
        2 -> name = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        3 -> imageUrl = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'imageUrl' was null at ${reader.path}")
        4 -> eventListImageUrl = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'eventListImageUrl' was null at ${reader.path}")
        5 -> startsAt = dateAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'startsAt' was null at ${reader.path}")
        6 -> startsAtTba = booleanAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'startsAtTba' was null at ${reader.path}")
        7 -> stringifiedTimezone = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'stringifiedTimezone' was null at ${reader.path}")
        8 -> pastEvent = booleanAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'pastEvent' was null at ${reader.path}")
        // This is the only branch without a throw, so a JSON null and a missing key both leave
        // dateNameOverride null.
        9 -> dateNameOverride = nullableStringAdapter.fromJson(reader)
        10 -> isPostponed = booleanAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'isPostponed' was null at ${reader.path}")
        else -> {
          // selectName consumes nothing for an unmatched key, so both the name and its value are
          // skipped here; unknown fields are thus ignored instead of breaking the parse.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Required checks run in constructor argument order, so if both name and timezone are missing,
    // only the error for 'name' is raised.
    reader.endObject()
    return EventSummary(
        id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        publicIdentifier ?: throw JsonDataException(
            "Required property 'publicIdentifier' missing at ${reader.path}"),
        name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        imageUrl ?: throw JsonDataException("Required property 'imageUrl' missing at ${reader.path}"),
        eventListImageUrl ?: throw JsonDataException(
            "Required property 'eventListImageUrl' missing at ${reader.path}"),
        startsAt ?: throw JsonDataException("Required property 'startsAt' missing at ${reader.path}"),
        startsAtTba ?: throw JsonDataException(
            "Required property 'startsAtTba' missing at ${reader.path}"),
        stringifiedTimezone ?: throw JsonDataException(
            "Required property 'stringifiedTimezone' missing at ${reader.path}"),
        pastEvent ?: throw JsonDataException("Required property 'pastEvent' missing at ${reader.path}"),
        dateNameOverride,
        isPostponed ?: throw JsonDataException(
            "Required property 'isPostponed' missing at ${reader.path}")
    )
  }

  /**
   * Writes all eleven keys in declaration order; whether a null date_name_override appears as JSON
   * null depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: EventSummary?) {
    // A null value is refused rather than written as JSON null; callers that need null support
    // wrap this adapter with nullSafe().
    value ?: throw NullPointerException("value was null! Wrap in " +
        ".nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("public_identifier")
    stringAdapter.toJson(writer, value.publicIdentifier)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("image_url")
    stringAdapter.toJson(writer, value.imageUrl)
    writer.name("event_list_image_url")
    stringAdapter.toJson(writer, value.eventListImageUrl)
    writer.name("starts_at")
    dateAdapter.toJson(writer, value.startsAt)
    writer.name("starts_at_tba")
    booleanAdapter.toJson(writer, value.startsAtTba)
    writer.name("timezone")
    stringAdapter.toJson(writer, value.stringifiedTimezone)
    writer.name("past_event")
    booleanAdapter.toJson(writer, value.pastEvent)
    writer.name("date_name_override")
    nullableStringAdapter.toJson(writer, value.dateNameOverride)
    writer.name("is_postponed")
    booleanAdapter.toJson(writer, value.isPostponed)
    writer.endObject()
  }

  /**
   * This string is only a label and plays no part in reading or writing.
   */
  override fun toString(): String = "GeneratedJsonAdapter(EventSummary)"
}
