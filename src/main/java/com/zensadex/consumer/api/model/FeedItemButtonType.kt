/*
 * Lists the kinds of button a feed item may show, each named constant bound to its snake_case JSON
 * string; UNRECOGNIZED has no @Json name.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json

enum class FeedItemButtonType {
    @Json(name = "transportation_claim_uber") TRANSPORTATION_CLAIM_UBER,
    @Json(name = "transportation_reserve_parking") TRANSPORTATION_RESERVE_PARKING,
    @Json(name = "transportation_selection") TRANSPORTATION_SELECTION,
    @Json(name = "view_tickets") VIEW_TICKETS,
    @Json(name = "view_entrance") VIEW_ENTRANCE,
    @Json(name = "go_to_url") GO_TO_URL,
    UNRECOGNIZED
}
