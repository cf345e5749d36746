/*
 * Pairs a reserved parking pass id with its seat id, both required Long fields in JSON.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AsyncReserveParkingPassResponse(

    @Json(name = "parking_pass_id")
    val parkingPassId: Long,

    @Json(name = "seat_id")
    val seatId: Long,
)
