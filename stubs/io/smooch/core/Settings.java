// Stand-in for the Smooch SDK's Settings (io.smooch:core), written for this project because no
// registry serves the SDK. It holds the app id and the FCM auto-registration choice given to init.
package io.smooch.core;

public class Settings {

    private final String appId;
    private boolean firebaseCloudMessagingAutoRegistrationEnabled = true;

    public Settings(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setFirebaseCloudMessagingAutoRegistrationEnabled(boolean enabled) {
        firebaseCloudMessagingAutoRegistrationEnabled = enabled;
    }
}
