/*
 * Holds one seat's section, row and number, plus that ticket's position among all tickets.
 */
package com.zensadex.consumer.api.model

import java.io.Serializable

data class TicketSummary(
    val ticketNumber: Int,
    val totalTickets: Int,
    val section: String,
    val row: String,
    val seatNumber: String
) : Serializable {

    companion object Factory {
        /**
         * ticketIndex counts from zero, so index 0 of 3 gives ticketNumber 1 and totalTickets 3.
         */
        fun buildFromSeat(ticketIndex: Int, totalTickets: Int, seat: UserSeat): TicketSummary =
            TicketSummary(ticketIndex + 1, totalTickets, seat.section, seat.row, seat.seatNumber)
    }
}
