/*
 * Carries one promotion code string, read from the JSON key applied_promotion_codes; the value is
 * required.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UberPromo(
    @Json(name = "applied_promotion_codes")
    val appliedPromoCode: String
) : Serializable
