// Stand-in for the Uber rides SDK's AccessTokenManager (com.uber.sdk:core-android), written for this
// project because no registry serves the SDK. It keeps the token in the SharedPreferences of the
// given context, so it survives between screens until removeAccessToken clears it.
package com.uber.sdk.android.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.uber.sdk.core.auth.AccessToken;
import com.uber.sdk.core.auth.AccessTokenStorage;

public class AccessTokenManager implements AccessTokenStorage {

    private static final String PREFERENCES_NAME = "uberSdkAccessTokenConfig";
    private static final String TOKEN_KEY = "defaultAccessToken_token";

    private final SharedPreferences sharedPreferences;

    public AccessTokenManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public AccessToken getAccessToken() {
        String token = sharedPreferences.getString(TOKEN_KEY, null);
        return token == null ? null : new AccessToken(token);
    }

    @Override
    public void setAccessToken(AccessToken accessToken) {
        sharedPreferences.edit().putString(TOKEN_KEY, accessToken.getToken()).apply();
    }

    @Override
    public void removeAccessToken() {
        sharedPreferences.edit().remove(TOKEN_KEY).apply();
    }
}
