/*
 * Describes how a ticket is delivered, with a key that selects an icon and marks digital delivery.
 */
package com.zensadex.consumer.api.model

import com.zensadex.consumer.R
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class TicketDeliveryInfo(
    @Json(name = "delivery_type_key") val deliveryTypeKey: String,
    @Json(name = "delivery_message") val deliveryMessage: String,
    @Json(name = "display_name") val displayName: String,
    @Json(name = "header_message") val headerMessage: String?
) : Serializable {

    /**
     * Only the guest_list and pdf keys have an icon; any other key, including digital, returns
     * null, so callers must handle a missing icon.
     */
    fun getIconResourceId(): Int? {
        return when (deliveryTypeKey) {
            "guest_list" -> R.drawable.guest_list_icon
            "pdf" -> R.drawable.print_icon
            else -> null
        }
    }

    fun digitalDelivery(): Boolean {
        return deliveryTypeKey == "digital"
    }

}
