/*
 * One feed row, either a feed item or the seats header; the header has no feed item and so counts
 * as a placeholder even when its seats are null. Tour promos are allowed only on TOUR_PROMO items.
 * The public constructors build the valid shapes, and the private one checks these rules with
 * Kotlin assert, which runs only when JVM assertions are enabled.
 */
package com.zensadex.consumer.ui

import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.api.model.FeedItem
import com.zensadex.consumer.api.model.FeedItemType
import com.zensadex.consumer.api.model.TourPromo

class FeedItemModel {

    val feedItem: FeedItem?
    val tourPromos: List<TourPromo>?

    var seats: EventWithUsersSeats?

    val hasFeedItem: Boolean
        get() = feedItem != null

    val isPlaceholder: Boolean
        get() = !hasFeedItem

    constructor(seats: EventWithUsersSeats?) : this(null, seats, null)

    constructor(feedItem: FeedItem) : this(feedItem, null, null)

    constructor(feedItem: FeedItem, tourPromos: List<TourPromo>?) : this(feedItem, null, tourPromos)

    private constructor(feedItem: FeedItem?, seats: EventWithUsersSeats?, tourPromos: List<TourPromo>?) {
        this.feedItem = feedItem
        this.seats = seats
        this.tourPromos = tourPromos

        // A model holds either a feed item or seats, never both
        assert(!(feedItem != null && seats != null))
        assert(this.tourPromos == null || this.feedItem?.itemType == FeedItemType.TOUR_PROMO)
    }
}
