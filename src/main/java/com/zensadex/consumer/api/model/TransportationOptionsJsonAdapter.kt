/*
 * Converts TransportationOptions to and from a JSON object with seven snake_case keys: six
 * booleans and one string. Reading matches each key against a fixed name table and decodes its
 * value with a shared boolean or string adapter. Each value is held in a nullable local until the
 * object closes, and only then is the model built. So a key with a null value fails as soon as it
 * is read, while a missing key fails only after the whole object has been consumed. Writing emits
 * the same seven keys in the order of the table.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A `JsonAdapter` for [TransportationOptions]. Every property is required and
 * must not be null.
 */
public class TransportationOptionsJsonAdapter(moshi: Moshi) :
    JsonAdapter<TransportationOptions>() {
  /**
   * The position of each name is the index selectName returns, so branch 0 in fromJson is
   * parking_enabled and branch 6 is uber_available. A new key must be appended here and given a
   * when branch with the matching index; reordering these names would put values into the wrong
   * properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("parking_enabled",
      "parking_created", "parking_available",
      "parking_selectable_until_this_amount_of_time_before_show_text", "uber_enabled",
      "uber_created", "uber_available")

  /**
   * A single boolean adapter serves all six boolean keys in both directions, even though the name
   * passed here labels only the first of them.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "parkingEnabled")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "parkingSelectableUntilThisAmountOfTimeBeforeShowText")

  /**
   * Produces "GeneratedJsonAdapter(TransportationOptions)"; the number is only the builder's
   * starting capacity.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("TransportationOptions").append(')')
  }

  public override fun fromJson(reader: JsonReader): TransportationOptions {
    // Null means the key has not been read yet; if a key appears twice, the later value overwrites
    // the earlier one.
    var parkingEnabled: Boolean? = null
    var parkingCreated: Boolean? = null
    var parkingAvailable: Boolean? = null
    var parkingSelectableUntilThisAmountOfTimeBeforeShowText: String? = null
    var uberEnabled: Boolean? = null
    var uberCreated: Boolean? = null
    var uberAvailable: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A key that is present but holds an explicit JSON null fails here at once, with the
        // reader path at that key, instead of being treated as missing.
        0 -> parkingEnabled = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'parkingEnabled' was null at ${reader.path}")
        1 -> parkingCreated = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'parkingCreated' was null at ${reader.path}")
        2 -> parkingAvailable = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'parkingAvailable' was null at ${reader.path}")
        3 -> parkingSelectableUntilThisAmountOfTimeBeforeShowText = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'parkingSelectableUntilThisAmountOfTimeBeforeShowText' was null at ${reader.path}")
        4 -> uberEnabled = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'uberEnabled' was null at ${reader.path}")
        5 -> uberCreated = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'uberCreated' was null at ${reader.path}")
        6 -> uberAvailable = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'uberAvailable' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including any nested object or array, so unknown
          // keys never break the loop.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Key order in the input does not matter, because these checks run only after every key has
    // been seen. For example, {"uber_enabled":true} alone reads one value and then fails on
    // parkingEnabled, the first check.
    return TransportationOptions(
        parkingEnabled = parkingEnabled ?: throw JsonDataException(
            "Required property 'parkingEnabled' missing at ${reader.path}"),
        parkingCreated = parkingCreated ?: throw JsonDataException(
            "Required property 'parkingCreated' missing at ${reader.path}"),
        parkingAvailable = parkingAvailable ?: throw JsonDataException(
            "Required property 'parkingAvailable' missing at ${reader.path}"),
        parkingSelectableUntilThisAmountOfTimeBeforeShowText =
            parkingSelectableUntilThisAmountOfTimeBeforeShowText
                ?: throw
            JsonDataException("Required property 'parkingSelectableUntilThisAmountOfTimeBeforeShowText' missing at ${reader.path}"),
        uberEnabled = uberEnabled ?: throw JsonDataException(
            "Required property 'uberEnabled' missing at ${reader.path}"),
        uberCreated = uberCreated ?: throw JsonDataException(
            "Required property 'uberCreated' missing at ${reader.path}"),
        uberAvailable = uberAvailable ?: throw JsonDataException(
            "Required property 'uberAvailable' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: TransportationOptions?) {
    // Null is rejected rather than written as JSON null; output that may be null needs the
    // nullSafe wrapper the message names.
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    // All seven keys are written under the names fromJson reads, so the output reads back without
    // a missing-property error.
    writer.beginObject()
    writer.name("parking_enabled")
    this.booleanAdapter.toJson(writer, value.parkingEnabled)
    writer.name("parking_created")
    this.booleanAdapter.toJson(writer, value.parkingCreated)
    writer.name("parking_available")
    this.booleanAdapter.toJson(writer, value.parkingAvailable)
    writer.name("parking_selectable_until_this_amount_of_time_before_show_text")
    this.stringAdapter.toJson(writer, value.parkingSelectableUntilThisAmountOfTimeBeforeShowText)
    writer.name("uber_enabled")
    this.booleanAdapter.toJson(writer, value.uberEnabled)
    writer.name("uber_created")
    this.booleanAdapter.toJson(writer, value.uberCreated)
    writer.name("uber_available")
    this.booleanAdapter.toJson(writer, value.uberAvailable)
    writer.endObject()
  }
}
