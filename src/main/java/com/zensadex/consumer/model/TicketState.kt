package com.zensadex.consumer.model

import com.zensadex.consumer.api.model.ParkingPass
import com.zensadex.consumer.api.model.UberConfiguration

/**
 * Combines transportation options with a ticket state. The state is used to determine what
 * to display within the ticket. It can be [TicketState.NoTransportation] if nothing is setup
 * within the transportation options or [TicketState.ParkingStateTicket] for when the only option
 * is parking and a parking state is further needed. If uber is the only option the
 * [TicketState.UberTicket] is used.
 *
 * [TicketState.ParkingPassTicket] is used when the seat has a parking pass, and
 * [TicketState.UberCodeTicket] when the seat has an Uber code and an Uber configuration is
 * available.
 */
sealed class TicketState {
    /**
     * These classes are not data classes and have no equals, so callers match them with is checks.
     */
    class NoTransportation : TicketState()
    class ParkingPassTicket(val parkingPass: ParkingPass) : TicketState()
    class UberCodeTicket(val configuration: UberConfiguration)  : TicketState()
    class ParkingStateTicket(val parkingState: ParkingState) : TicketState()
    class UberTicket(val uberState: UberState) : TicketState()
    /**
     * The ticketState function returns this when parking and Uber are both enabled.
     */
    class UnknownTicket : TicketState()
}
