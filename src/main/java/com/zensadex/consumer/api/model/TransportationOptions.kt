/*
 * Holds parking and Uber flags from JSON and derives from them whether each option can be selected
 * or booked.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class TransportationOptions(
    @Json(name = "parking_enabled")
    val parkingEnabled: Boolean,

    @Json(name = "parking_created")
    val parkingCreated: Boolean,

    @Json(name = "parking_available")
    val parkingAvailable: Boolean,

    @Json(name = "parking_selectable_until_this_amount_of_time_before_show_text")
    val parkingSelectableUntilThisAmountOfTimeBeforeShowText: String,

    @Json(name = "uber_enabled")
    val uberEnabled: Boolean,

    @Json(name = "uber_created")
    val uberCreated: Boolean,

    @Json(name = "uber_available")
    val uberAvailable: Boolean): Serializable {

    val canBookParking: Boolean
        get() {
            return parkingEnabled && parkingCreated && parkingAvailable
        }

    val canSelectParking: Boolean
        get() {
            // Selection is allowed when parking is enabled and either available or not yet
            // created; for example, enabled, not created and unavailable gives true.
            return parkingEnabled && (parkingAvailable || !parkingCreated)
        }

    val parkingNeedsToBeCreated: Boolean
        get() {
            // True when parking is enabled but not yet created, which is also a case where
            // canSelectParking is true.
            return parkingEnabled && !parkingCreated
        }

    /***
     * Uber can be booked only if enabled, created and available
     */

    val canBookUber: Boolean
        get() {
            return uberEnabled && uberCreated && uberAvailable
        }

    val canSelectUber: Boolean
        get() {
            // Applies the same rule as canSelectParking to the Uber flags.
            return uberEnabled && (uberAvailable || !uberCreated)
        }
}
