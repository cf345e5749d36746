/*
 * Reads and writes UserSummary as a JSON object with keys id, first_name and last_name, all
 * required. fromJson gathers the three values in one pass over the keys and skips unknown ones. It
 * throws JsonDataException if any value is null or absent. toJson always writes all three.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserSummaryJsonAdapter(moshi: Moshi) : JsonAdapter<UserSummary>() {
  public override fun fromJson(reader: JsonReader): UserSummary? {
    var id: Int? = null
    var firstName: String? = null
    var lastName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Case numbers follow the order in options, and a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> firstName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'firstName' was null at ${reader.path}")
        2 -> lastName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lastName' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the unknown key's value, however deeply nested, so the next hasNext
          // check sees the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run in argument order, so a body with only first_name reports 'id' as missing first.
    return UserSummary(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        firstName = firstName ?: throw JsonDataException("Required property 'firstName' missing at ${reader.path}"),
        lastName = lastName ?: throw JsonDataException("Required property 'lastName' missing at ${reader.path}")
        )
  }

  /**
   * Throws on null instead of writing JSON null; wrap with nullSafe() for nullable use.
   */
  public override fun toJson(writer: JsonWriter, value: UserSummary?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("first_name")
    stringAdapter.toJson(writer, value.firstName)
    writer.name("last_name")
    stringAdapter.toJson(writer, value.lastName)
    writer.endObject()
  }

  private val options: JsonReader.Options = JsonReader.Options.of("id", "first_name", "last_name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Serves both firstName and lastName, despite the single field name it is given.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "firstName")

  /**
   * Yields GeneratedJsonAdapter(UserSummary), which is 33 characters and fits the starting
   * capacity of 34.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("UserSummary").append(')') }
}
