/*
 * Lists the kinds of feed item, each tied by @Json to the string Moshi reads and writes; for
 * example "ambassador_message" maps to AMBASSADOR.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json

enum class FeedItemType {
    @Json(name = "purchase")
    PURCHASE,
    @Json(name = "welcome")
    WELCOME,
    @Json(name = "uber_selection")
    UBER_SELECTION,
    @Json(name = "uber_cancellation_by_admin")
    UBER_ADMIN_CANCELLATION,
    @Json(name = "parking_selection")
    PARKING_SELECTION,
    @Json(name = "parking_cancellation")
    PARKING_CANCELLATION,
    @Json(name = "transfer_accepted")
    TRANSFER_ACCEPTED,
    @Json(name = "transfer_cancellation")
    TRANSFER_CANCELLATION,
    @Json(name = "transfer_cancellation_by_admin")
    TRANSFER_CANCELLATION_BY_ADMIN,
    @Json(name = "transfer_received")
    TRANSFER_RECEIVED,
    @Json(name = "transfer_requested")
    TRANSFER_REQUESTED,
    @Json(name = "morning_of_show")
    MORNING_OF_SHOW,
    @Json(name = "day_before_online_checkin")
    DAY_BEFORE_ONLINE_CHECKIN,
    @Json(name = "ambassador_message")
    AMBASSADOR,
    @Json(name = "tour_promo")
    TOUR_PROMO,
    UNRECOGNIZED;
}
