/*
 * Lists the actions a feed item can carry, each named constant bound to its snake_case JSON
 * string.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json

enum class FeedItemAction {
    @Json(name = "view_tickets") VIEW_TICKETS,
    @Json(name = "view_uber_for_seat") VIEW_UBER_FOR_SEAT,
    @Json(name = "view_parking_for_seat") VIEW_PARKING_FOR_SEAT,
    UNRECOGNIZED
}
