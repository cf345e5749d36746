package com.zensadex.consumer.model

import com.zensadex.consumer.api.model.TransportationOptions

/** If the options can select parking that corresponds to a parking state. */
fun TransportationOptions.parkingEnabledState(): ParkingState {
    // A when over a Boolean is exhaustive without else. It creates a new instance on each call.
    return when (this.canSelectParking) {
        true -> ParkingState.ParkingAvailable()
        false -> ParkingState.ParkingUnavailable()
    }
}
