// Stand-in for Foursquare native OAuth (com.foursquare.android.nativeoauth), which no registry
// serves: the auth code from a connect round trip, or why there is none.
package com.foursquare.android.nativeoauth.model;

public class AuthCodeResponse {

    private final String mCode;
    private final Exception mException;

    public AuthCodeResponse(String code, Exception exception) {
        mCode = code;
        mException = exception;
    }

    public String getCode() {
        return mCode;
    }

    public Exception getException() {
        return mException;
    }
}
