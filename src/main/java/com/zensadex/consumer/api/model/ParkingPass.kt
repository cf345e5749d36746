/*
 * Holds a parking pass read from the API. code, barcodeUrl and map may be null, while name,
 * description and deliveryType are required. The map is read from the map_v2 key.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ParkingPass(
  @Json(name = "code") val code: String?,
  @Json(name = "barcode_url") val barcodeUrl: String?,
  @Json(name = "name") val name: String,
  @Json(name = "description") val description: String,
  @Json(name = "delivery_type") val deliveryType: String,
  @Json(name = "map_v2") val map: MapInfoV2?
) : Serializable
