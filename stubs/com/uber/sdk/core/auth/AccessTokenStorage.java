// Stand-in for the Uber rides SDK's AccessTokenStorage (com.uber.sdk:uber-core), written for this
// project because no registry serves the SDK. It is where LoginManager keeps the token it issues.
package com.uber.sdk.core.auth;

public interface AccessTokenStorage {

    AccessToken getAccessToken();

    void setAccessToken(AccessToken accessToken);

    void removeAccessToken();
}
