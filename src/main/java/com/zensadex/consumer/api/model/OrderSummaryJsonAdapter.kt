/*
 * Converts an OrderSummary to and from a JSON object with an id and a confirmation_number.
 * fromJson treats the two keys differently: id must be present and non-null, while
 * confirmation_number may be null or absent, and both of those cases end up as null. toJson writes
 * id and then confirmation_number.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "MemberVisibilityCanBePrivate")
class OrderSummaryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OrderSummary>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "confirmation_number")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * This is a nullable adapter, so a JSON null passes through instead of raising
   * JsonDataException.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "confirmationNumber")

  public override fun fromJson(reader: JsonReader): OrderSummary {
    var id: Long? = null
    var confirmationNumber: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'id' was null at ${reader.path}")
        }
        1 -> {
          // There is no null check here, so {"id": 7, "confirmation_number": null} yields
          // OrderSummary(7, null), the same result as leaving the key out.
          confirmationNumber = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return OrderSummary(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        confirmationNumber = confirmationNumber
    )
  }

  public override fun toJson(writer: JsonWriter, value: OrderSummary?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("confirmation_number")
    // For a null confirmation number, whether the key appears as null or is dropped depends on the
    // writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.confirmationNumber)
    writer.endObject()
  }

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("OrderSummary").append(')') }
}
