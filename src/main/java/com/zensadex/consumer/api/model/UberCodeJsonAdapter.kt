/*
 * Converts UberCode to and from a JSON object with six keys. Four keys are required and non-null;
 * they share one string adapter and one boolean adapter. The two promotion dates go through a
 * nullable Date adapter and may be absent or null. Each value waits in a nullable local until the
 * object closes, and then the required ones are checked before the model is built.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

/**
 * A `JsonAdapter` for [UberCode]. The promotion dates are optional and may be
 * null; every other property is required and must not be null.
 */
public class UberCodeJsonAdapter(moshi: Moshi) : JsonAdapter<UberCode>() {
  /**
   * selectName returns indices 0 to 5 in this order, and each index must match its when branch in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "applied", "description",
      "ride_promotion_start", "ride_promotion_end", "api_type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "applied")

  /**
   * Dates are parsed and written by whatever adapter the supplied Moshi resolves for Date; this
   * class fixes no date format itself.
   */
  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "ridePromotionStart")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("UberCode").append(')')
  }

  public override fun fromJson(reader: JsonReader): UberCode {
    var code: String? = null
    var applied: Boolean? = null
    var description: String? = null
    var ridePromotionStart: Date? = null
    var ridePromotionEnd: Date? = null
    var apiType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> code = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
        1 -> applied = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'applied' was null at ${reader.path}")
        2 -> description = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'description' was null at ${reader.path}")
        // Neither date is null-checked, so a missing key and an explicit null both leave the
        // property null and cannot be told apart afterwards.
        3 -> ridePromotionStart = this.nullableDateAdapter.fromJson(reader)
        4 -> ridePromotionEnd = this.nullableDateAdapter.fromJson(reader)
        5 -> apiType = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'apiType' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only code, applied, description and apiType are checked here. For example,
    // {"code":"X","applied":false,"description":"d"} fails on apiType. The same object plus an
    // "api_type" string succeeds, with both dates null.
    return UberCode(
        code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
        applied = applied ?: throw JsonDataException("Required property 'applied' missing at ${reader.path}"),
        description = description ?: throw JsonDataException(
            "Required property 'description' missing at ${reader.path}"),
        ridePromotionStart = ridePromotionStart,
        ridePromotionEnd = ridePromotionEnd,
        apiType = apiType ?: throw JsonDataException("Required property 'apiType' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: UberCode?) {
    // Null is rejected rather than written as JSON null, as in the other adapters here.
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("code")
    this.stringAdapter.toJson(writer, value.code)
    writer.name("applied")
    this.booleanAdapter.toJson(writer, value.applied)
    writer.name("description")
    this.stringAdapter.toJson(writer, value.description)
    writer.name("ride_promotion_start")
    this.nullableDateAdapter.toJson(writer, value.ridePromotionStart)
    writer.name("ride_promotion_end")
    this.nullableDateAdapter.toJson(writer, value.ridePromotionEnd)
    writer.name("api_type")
    this.stringAdapter.toJson(writer, value.apiType)
    writer.endObject()
  }
}
