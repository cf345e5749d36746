/*
 * Narrows a list of user seats. The unassigned filter keeps seats without an order summary, the
 * order filter keeps seats whose order summary id equals orderId, and the all filter returns the
 * list unchanged.
 */
package com.zensadex.consumer.model

import com.zensadex.consumer.api.model.UserSeat

sealed class SeatFilter {
    fun filterSeats(seats: List<UserSeat>): List<UserSeat> {
        return when (this) {
            is UnassignedSeatsFilter -> seats.filter { it.orderSummary == null }
            is OrderSeatsFilter -> seats.filter { it.orderSummary?.id == orderId }
            is AllSeatsFilter -> seats
        }
    }

    object UnassignedSeatsFilter : SeatFilter()

    data class OrderSeatsFilter(
        val orderId: Long
    ) : SeatFilter()

    object AllSeatsFilter : SeatFilter()
}
