/*
 * Groups an event with its seats, venue, transportation options and optional extras in one mutable
 * holder that is filled field by field.
 */
package com.zensadex.consumer.model

import com.zensadex.consumer.api.model.CustomPerk
import com.zensadex.consumer.api.model.Entrance
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.Lounge
import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.Venue

class EventBookingData {
    /**
     * These four lateinit fields must be assigned before they are read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var event: Event
    lateinit var seats: List<UserSeat>
    lateinit var venue: Venue

    lateinit var transportationOptions: TransportationOptions
    var entrance: Entrance? = null

    var lounge: Lounge? = null
    var uberConfiguration: UberConfiguration? = null

    var customPerks: List<CustomPerk> = listOf()
}
