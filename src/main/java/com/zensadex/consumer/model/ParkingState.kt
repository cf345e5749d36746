package com.zensadex.consumer.model

/**
 * Whether parking is available.
 */
sealed class ParkingState {
    /**
     * These classes are not data classes, so compare them with is checks.
     */
    class ParkingAvailable : ParkingState()
    class ParkingUnavailable : ParkingState()
}
