package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

/**
 * model class to hold the Uber discount/promotion code information.
 *
 * @property code the Uber promotion code
 * @property applied Boolean to tell if the code is applied or not.
 * @property description description of the code
 */
@JsonClass(generateAdapter = true)
public data class UberCode(
    @Json(name = "code")
    val code: String,
    @Json(name = "applied")
    val applied: Boolean,
    @Json(name = "description")
    val description: String,
    @Json(name = "ride_promotion_start")
    val ridePromotionStart: Date?,
    @Json(name = "ride_promotion_end") val ridePromotionEnd: Date?,
    @Json(name = "api_type")
    val apiType: String
) : Serializable {

  @Suppress("unused")
  fun isVoucherProgram(): Boolean {
    // This is an exact, case-sensitive comparison against one literal. Any other apiType,
    // including a different casing or extra spaces, gives false.
    return apiType == "voucher_program"
  }

}
