// Stand-in for the Uber rides SDK's RideParameters (com.uber.sdk:rides-android), written for this
// project because no registry serves the SDK. It holds the pickup choice and the dropoff place that
// RideRequestDeeplink puts into its Uri.
package com.uber.sdk.android.rides;

/**
 * Unlike the SDK's RideParameters, which also carries a pickup location and a product id, this
 * stub keeps only the my-location pickup flag and the dropoff.
 */
public class RideParameters {

    private final boolean pickupMyLocation;
    private final Double dropoffLatitude;
    private final Double dropoffLongitude;
    private final String dropoffNickname;
    private final String dropoffAddress;

    private RideParameters(boolean pickupMyLocation, Double dropoffLatitude, Double dropoffLongitude,
            String dropoffNickname, String dropoffAddress) {
        this.pickupMyLocation = pickupMyLocation;
        this.dropoffLatitude = dropoffLatitude;
        this.dropoffLongitude = dropoffLongitude;
        this.dropoffNickname = dropoffNickname;
        this.dropoffAddress = dropoffAddress;
    }

    public boolean isPickupMyLocation() {
        return pickupMyLocation;
    }

    public Double getDropoffLatitude() {
        return dropoffLatitude;
    }

    public Double getDropoffLongitude() {
        return dropoffLongitude;
    }

    public String getDropoffNickname() {
        return dropoffNickname;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public static class Builder {

        private boolean pickupMyLocation;
        private Double dropoffLatitude;
        private Double dropoffLongitude;
        private String dropoffNickname;
        private String dropoffAddress;

        public Builder setPickupToMyLocation() {
            pickupMyLocation = true;
            return this;
        }

        public Builder setDropoffLocation(Double latitude, Double longitude, String nickname, String address) {
            dropoffLatitude = latitude;
            dropoffLongitude = longitude;
            dropoffNickname = nickname;
            dropoffAddress = address;
            return this;
        }

        public RideParameters build() {
            return new RideParameters(pickupMyLocation, dropoffLatitude, dropoffLongitude,
                    dropoffNickname, dropoffAddress);
        }
    }
}
