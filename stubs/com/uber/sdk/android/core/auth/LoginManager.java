// Stand-in for the Uber rides SDK's LoginManager (com.uber.sdk:core-android), written for this
// project because no registry serves the SDK. There is no Uber sign-in page here: login issues a new
// random bearer token into the storage and reports success at once.
package com.uber.sdk.android.core.auth;

import android.app.Activity;
import android.content.Intent;

import com.uber.sdk.core.auth.AccessToken;
import com.uber.sdk.core.auth.AccessTokenStorage;

import java.util.UUID;

public class LoginManager {

    private final AccessTokenStorage accessTokenStorage;
    private final LoginCallback callback;

    public LoginManager(AccessTokenStorage accessTokenStorage, LoginCallback loginCallback) {
        this.accessTokenStorage = accessTokenStorage;
        this.callback = loginCallback;
    }

    public void login(Activity activity) {
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString());
        accessTokenStorage.setAccessToken(accessToken);
        callback.onLoginSuccess(accessToken);
    }

    // Sign-in finishes inside login, so no activity result comes back to handle.
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
