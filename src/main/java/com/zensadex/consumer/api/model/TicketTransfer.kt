/*
 * Describes a ticket transfer between a sender and a receiver email. The @Json names map each
 * property to its snake_case key.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class TicketTransfer(
    @Json(name = "id")
    val id: String,
    @Json(name = "current_user_is_receiver")
    val currentUserIsReceiver: Boolean,
    @Json(name = "sender_email")
    val senderEmail: String,
    @Json(name = "receiver_email")
    val receiverEmail: String,
    @Json(name = "status")
    val status: String
) : Serializable {
    /**
     * Exact, case-sensitive match, so "Pending" or "PENDING" returns false.
     */
    fun isPending(): Boolean = status == "pending"
}
