package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * model class for the Uber configuration API response.
 *
 * @property formattedValue (nullable) The formatted amount of Uber credit.
 * @property latitude The latitude.
 * @property longitude The longitude.
 * @property map (nullable) The map information.
 */
@JsonClass(generateAdapter = true)
data class UberConfiguration(
  @Json(name = "formatted_value")
  val formattedValue: String?,
  @Json(name = "formatted_value_one_way")
  val formattedValueOneWay: String?,
  @Json(name = "latitude")
  val latitude: Double,
  @Json(name = "longitude")
  val longitude: Double,
  @Json(name = "map_v2")
  val map: MapInfoV2?
) : Serializable {

  /**
   * Return an human friendly text. Priority:
   *
   * 1. the text built from [formattedValue].
   * 2. the alternate message.
   */
  fun formattedValueMessage(alternateMessage: String): String {
    // Any non-null formattedValue is wrapped in this sentence, whatever its content. Only null
    // selects alternateMessage, and formattedValueOneWay is never consulted.
    return formattedValue?.let { "Up to $it of Uber credit" } ?: alternateMessage
  }

}
