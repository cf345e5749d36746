/*
 * Holds an order's numeric id, which the JSON must supply, and an optional confirmation number.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class OrderSummary(
  @Json(name = "id") val id: Long,
  @Json(name = "confirmation_number") val confirmationNumber: String?
) : Serializable
