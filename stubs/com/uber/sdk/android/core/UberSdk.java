// Stand-in for the Uber rides SDK's UberSdk (com.uber.sdk:core-android), written for this project
// because no registry serves the SDK. It keeps the SessionConfiguration given at initialization and
// hands it back as the default one.
package com.uber.sdk.android.core;

import com.uber.sdk.core.client.SessionConfiguration;

public final class UberSdk {

    private static volatile SessionConfiguration defaultSessionConfiguration;

    private UberSdk() {
    }

    public static void initialize(SessionConfiguration sessionConfiguration) {
        defaultSessionConfiguration = sessionConfiguration;
    }

    public static SessionConfiguration getDefaultSessionConfiguration() {
        return defaultSessionConfiguration;
    }
}
