/*
 * Carries the required is_pending_transfer flag as a Boolean and implements java.io.Serializable
 * so instances can be serialized with Java serialization.
 */
package com.zensadex.consumer.api.model.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class CreatePendingTicketTransferResponse(

    @Json(name = "is_pending_transfer")
    val isPendingTransfer: Boolean,
) : Serializable
