// Stand-in for the Uber rides SDK's SessionConfiguration (com.uber.sdk:uber-core), written for this
// project because no registry serves the SDK. It holds the client id, redirect URI and custom scopes
// set through its Builder.
package com.uber.sdk.core.client;

import java.util.ArrayList;
import java.util.Collection;

public class SessionConfiguration {

    private final String clientId;
    private final String redirectUri;
    private final Collection<String> customScopes;

    private SessionConfiguration(String clientId, String redirectUri, Collection<String> customScopes) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.customScopes = customScopes;
    }

    public String getClientId() {
        return clientId;
    }

    public static class Builder {

        private String clientId;
        private String redirectUri;
        private Collection<String> customScopes = new ArrayList<>();

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder setCustomScopes(Collection<String> customScopes) {
            this.customScopes = new ArrayList<>(customScopes);
            return this;
        }

        public SessionConfiguration build() {
            return new SessionConfiguration(clientId, redirectUri, customScopes);
        }
    }
}
