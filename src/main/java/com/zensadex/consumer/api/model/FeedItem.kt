/*
 * Holds one feed entry as Moshi decodes it from JSON. Each property maps to a snake_case key
 * through @Json, and the class annotation asks Moshi to generate its adapter. Summaries, the
 * optional action and the buttons come from sibling model types, and hasAction reports whether
 * both action fields arrived.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class FeedItem(@Json(name = "id") val id: Long,
                    @Json(name = "item_type") val itemType: FeedItemType,
                    @Json(name = "icon_url") val iconUrl: String,
                    @Json(name = "when") val whenDateTime: Date,
                    @Json(name = "body") val body: String?,
                    @Json(name = "header") val header: String?,
                    @Json(name = "event_context") val eventContext: String?,
                    @Json(name = "action") val action: FeedItemAction? = null,
                    @Json(name = "action_text") val actionText:String?,
                    @Json(name = "event_summary") val eventSummary: EventSummary?,
                    @Json(name = "order_summary") val orderSummary: OrderSummary?,
                    @Json(name = "seat_summary") val seatSummary: SeatSummary?,
                    @Json(name = "buttons") val feedItemButtons: List<FeedItemButton>,
                    @Json(name = "image_url") val imageUrl : String?,
                    @Json(name = "image_width") val imageWidth: Int?,
                    @Json(name = "image_height") val imageHeight: Int?) {

    // return whether or not this holds action
    fun hasAction():Boolean {
        // Both fields are required: a VIEW_TICKETS action with a null actionText still gives
        // false, and so does action text with no action.
        return action != null && actionText != null
    }

}
