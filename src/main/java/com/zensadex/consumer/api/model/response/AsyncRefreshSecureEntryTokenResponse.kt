/*
 * Carries a seat id and its secure entry token, which Moshi maps from the seat_id and
 * secure_entry_token JSON fields.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AsyncRefreshSecureEntryTokenResponse(

    @Json(name = "seat_id")
    val seatId: Long,

    @Json(name = "secure_entry_token")
    val secureEntryToken: String,
)
