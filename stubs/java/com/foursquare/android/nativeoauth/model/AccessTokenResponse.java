// Stand-in for Foursquare native OAuth (com.foursquare.android.nativeoauth), which no registry
// serves: the access token from a token exchange round trip, or why there is none.
package com.foursquare.android.nativeoauth.model;

public class AccessTokenResponse {

    private final String mAccessToken;
    private final Exception mException;

    public AccessTokenResponse(String accessToken, Exception exception) {
        mAccessToken = accessToken;
        mException = exception;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Exception getException() {
        return mException;
    }
}
