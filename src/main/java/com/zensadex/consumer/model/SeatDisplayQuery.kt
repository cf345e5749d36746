package com.zensadex.consumer.model

import com.zensadex.consumer.api.model.UserSeat
import java.io.Serializable
import java.util.Comparator

/**
 * Specifies a query for user seats. Seats will be filtered and grouped based on how the user has
 * purchased them.
 */
sealed class SeatDisplayQuery : Serializable {
    /** Show seats that are part of the order with the given ID. */
    data class ShowSeatsWithOrderId(val orderId: Long) : SeatDisplayQuery()

    /** Show all seats that are unassigned / have not been grouped. */
    object ShowNoSeats : SeatDisplayQuery()

    /** Show the first group of seats after ordering them based on how the user purchased them. */
    object ShowSeatsInFirstGroup : SeatDisplayQuery()

    /**
     * Take the given seat and show all seats in its group. I.e. the seats selected in the order the
     * selected seat was purchased.
     */
    data class ShowSeatsInSameGroupingAsSeat(val seatId: Long) : SeatDisplayQuery()

    /** Determine the [SeatFilter] for the query. */
    fun toShowSeatsState(seats: List<UserSeat>): SeatFilter = when (this) {
        is ShowSeatsWithOrderId -> SeatFilter.OrderSeatsFilter(this.orderId)
        is ShowNoSeats -> SeatFilter.UnassignedSeatsFilter
        is ShowSeatsInFirstGroup -> {
            // Seats from the highest order ID sort first, so the first group is the most recent
            // order. An empty list falls back to showing all seats.
            val sortedSeats = seats.orderSeats()
            if (sortedSeats.isNotEmpty()) {
                sortedSeats.first().toSeatsState()
            } else {
                SeatFilter.AllSeatsFilter
            }
        }
        is ShowSeatsInSameGroupingAsSeat -> {
            // An ID that matches no seat falls back to showing all seats rather than failing.
            val selectedSeat = seats.find { it.id == this.seatId }
            selectedSeat?.toSeatsState() ?: SeatFilter.AllSeatsFilter
        }
    }

    private fun List<UserSeat>.orderSeats() = sortedWith(SeatOrderComparator())

    /**
     * A seat with no order summary, or one whose ID is null, maps to the unassigned filter.
     */
    private fun UserSeat.toSeatsState(): SeatFilter {
        val orderId = this.orderSummary?.id
        return if (orderId != null) {
            SeatFilter.OrderSeatsFilter(orderId)
        } else {
            SeatFilter.UnassignedSeatsFilter
        }
    }

    /**
     * Compare user seats based on which order they were purchased in. The ordering goes from most
     * recent to oldest order, with unassigned (i.e. events that have not been purchased) seats last.
     * When two seats were purchased in the same order, the order is needed for determinism but the
     * actual order does not hold any meaning.
     */
    class SeatOrderComparator : Comparator<UserSeat> {
        /**
         * Seats with an order sort before unassigned ones, and higher order IDs come first. For
         * example, orders 9, 4 and none sort as 9, 4, none.
         */
        override fun compare(seat1: UserSeat, seat2: UserSeat): Int {
            return when {
                seat1.orderSummary != null && seat2.orderSummary == null -> -1
                seat1.orderSummary == null && seat2.orderSummary != null -> 1
                // Two unassigned seats also match here, since both IDs are null, so the !! below
                // is only reached when both seats have an order.
                seat1.orderSummary?.id == seat2.orderSummary?.id -> {
                    when {
                        seat1.id < seat2.id -> -1
                        seat1.id == seat2.id -> 0
                        else -> 1
                    }
                }
                seat1.orderSummary!!.id > seat2.orderSummary!!.id -> -1
                else -> 1
            }
        }
    }
}
