// Stand-in for the Uber rides SDK's AuthenticationError (com.uber.sdk:core-android), written for this
// project because no registry serves the SDK. It names the ways a sign-in can fail.
package com.uber.sdk.android.core.auth;

public enum AuthenticationError {
    CANCELLED,
    CONNECTIVITY_ISSUE,
    INVALID_CLIENT_ID,
    INVALID_REDIRECT_URI,
    INVALID_SCOPE,
    UNKNOWN
}
