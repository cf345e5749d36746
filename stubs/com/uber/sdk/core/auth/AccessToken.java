// Stand-in for the Uber rides SDK's AccessToken (com.uber.sdk:uber-core), written for this project
// because no registry serves the SDK. It holds the bearer token string.
package com.uber.sdk.core.auth;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
