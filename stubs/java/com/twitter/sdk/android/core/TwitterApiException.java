// Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: a failure the
// API answered with an error code.
package com.twitter.sdk.android.core;

public class TwitterApiException extends TwitterException {

    private final int mErrorCode;

    public TwitterApiException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
