// Stand-in for the Uber rides SDK's LoginCallback (com.uber.sdk:core-android), written for this
// project because no registry serves the SDK. LoginManager reports the outcome of a sign-in to it.
package com.uber.sdk.android.core.auth;

import com.uber.sdk.core.auth.AccessToken;

public interface LoginCallback {

    void onLoginCancel();

    void onLoginError(AuthenticationError error);

    void onLoginSuccess(AccessToken accessToken);

    void onAuthorizationCodeReceived(String authorizationCode);
}
