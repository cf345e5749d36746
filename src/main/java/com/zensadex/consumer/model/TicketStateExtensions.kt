/*
 * Picks a seat's ticket display state: its parking pass wins, then its Uber code if a
 * configuration exists, otherwise the options' parking and Uber flags decide.
 */
package com.zensadex.consumer.model

import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.api.model.UserSeat

/**
 * Converts [TransportationOptions] into a state. See [TicketState] for information on the different
 * accepted states.
 */
fun TransportationOptions.ticketState(
    seat: UserSeat,
    configuration: UberConfiguration?
): TicketState {
    seat.parkingPass?.let { parkingPass ->
        return TicketState.ParkingPassTicket(parkingPass = parkingPass)
    }
    // Without a configuration, the Uber code is ignored.
    seat.uberCode?.let {
        if (configuration != null) {
            return TicketState.UberCodeTicket(configuration)
        }
    }
    // Packs parking into bit 0 and Uber into bit 1, so both enabled gives 0b11, which falls to
    // UnknownTicket.
    val binaryValue = (if (this.parkingEnabled) 0b01 else 0) or
            (if (this.uberEnabled) 0b10 else 0)
    return when (binaryValue) {
        0b00 -> TicketState.NoTransportation()
        0b01 -> TicketState.ParkingStateTicket(parkingEnabledState())
        0b10 -> TicketState.UberTicket(uberEnabledState(configuration))
        else -> TicketState.UnknownTicket()
    }
}
