/*
 * Holds the voucher code text, serialized under the JSON key code_text; the value is required.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UberRedeemVoucherBody(@Json(name = "code_text") val codeText: String): Serializable
