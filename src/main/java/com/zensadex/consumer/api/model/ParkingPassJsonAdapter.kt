/*
 * Converts ParkingPass objects to and from a JSON object with snake_case keys. One shared string
 * adapter handles the optional and required text fields, and a separate delegated adapter handles
 * the map_v2 object. Reading walks the object key by key and keeps each known value in a local
 * variable. The pass is built only after the object closes, so required fields are checked at the
 * end. Writing names all six keys in one fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ParkingPassJsonAdapter(moshi: Moshi) : JsonAdapter<ParkingPass>() {
  /**
   * Key order here is the index that selectName returns below, so reordering these names means
   * renumbering every when branch.
   */
  private val options: JsonReader.Options = JsonReader.Options
      .of("code", "barcode_url", "name", "description", "delivery_type", "map_v2")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableMapInfoV2Adapter: JsonAdapter<MapInfoV2?> = moshi.adapter(MapInfoV2::class.java,
      emptySet(), "map")

  override fun toString(): String = "GeneratedJsonAdapter(ParkingPass)"

  override fun fromJson(reader: JsonReader): ParkingPass {
    var code: String? = null
    var barcodeUrl: String? = null
    var name: String? = null
    var description: String? = null
    var deliveryType: String? = null
    var map: MapInfoV2? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = nullableStringAdapter.fromJson(reader)
        1 -> barcodeUrl = nullableStringAdapter.fromJson(reader)
        // A key present with JSON null fails at once here, while an absent key is caught only when
        // the pass is built; if a key repeats, the last value wins.
        2 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        3 -> description = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'description' was null at ${reader.path}")
        4 -> deliveryType = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'deliveryType' was null at ${reader.path}")
        5 -> map = nullableMapInfoV2Adapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"name":"Lot A","description":"x"} with no delivery_type reaches here with
    // deliveryType null and throws the missing-property error.
    return ParkingPass(
        code = code,
        barcodeUrl = barcodeUrl,
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        description = description ?: throw JsonDataException("Required property 'description' missing at ${reader.path}"),
        deliveryType = deliveryType ?: throw JsonDataException("Required property 'deliveryType' missing at ${reader.path}"),
        map = map
    )
  }

  override fun toJson(writer: JsonWriter, value: ParkingPass?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    nullableStringAdapter.toJson(writer, value.code)
    writer.name("barcode_url")
    nullableStringAdapter.toJson(writer, value.barcodeUrl)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("delivery_type")
    stringAdapter.toJson(writer, value.deliveryType)
    writer.name("map_v2")
    nullableMapInfoV2Adapter.toJson(writer, value.map)
    writer.endObject()
  }
}
