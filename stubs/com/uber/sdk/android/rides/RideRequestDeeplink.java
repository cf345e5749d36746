// Stand-in for the Uber rides SDK's RideRequestDeeplink (com.uber.sdk:rides-android), written for this
// project because no registry serves the SDK. It builds the uber:// ride request Uri from the client
// id of the session configuration and the ride parameters.
package com.uber.sdk.android.rides;

import android.content.Context;
import android.net.Uri;

import com.uber.sdk.core.client.SessionConfiguration;

public class RideRequestDeeplink {

    private final Uri uri;

    private RideRequestDeeplink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {

        private SessionConfiguration sessionConfiguration;
        private RideParameters rideParameters;

        /**
         * This stub ignores the context. The SDK's Builder keeps it because its deeplink has an
         * execute method that opens the ride request, and this stub's deeplink has no such method.
         */
        public Builder(Context context) {
        }

        public Builder setSessionConfiguration(SessionConfiguration sessionConfiguration) {
            this.sessionConfiguration = sessionConfiguration;
            return this;
        }

        public Builder setRideParameters(RideParameters rideParameters) {
            this.rideParameters = rideParameters;
            return this;
        }

        public RideRequestDeeplink build() {
            Uri.Builder builder = new Uri.Builder()
                    .scheme("uber")
                    .authority("")
                    .appendQueryParameter("client_id", sessionConfiguration.getClientId())
                    .appendQueryParameter("action", "setPickup");
            if (rideParameters.isPickupMyLocation()) {
                builder.appendQueryParameter("pickup", "my_location");
            }
            if (rideParameters.getDropoffLatitude() != null && rideParameters.getDropoffLongitude() != null) {
                builder.appendQueryParameter("dropoff[latitude]", String.valueOf(rideParameters.getDropoffLatitude()))
                        .appendQueryParameter("dropoff[longitude]", String.valueOf(rideParameters.getDropoffLongitude()));
                if (rideParameters.getDropoffNickname() != null) {
                    builder.appendQueryParameter("dropoff[nickname]", rideParameters.getDropoffNickname());
                }
                if (rideParameters.getDropoffAddress() != null) {
                    builder.appendQueryParameter("dropoff[formatted_address]", rideParameters.getDropoffAddress());
                }
            }
            return new RideRequestDeeplink(builder.build());
        }
    }
}
