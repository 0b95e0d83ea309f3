package com.elsanor.mobifitnessdemo.api;

/**
 * A local (not server) error with a code and a description: 1 = no franchise settings stored,
 * 2 = no account settings stored. Unchecked, so it passes unwrapped through Rx and
 * ApiUtils.executeWithRuntimeException*.
 */
public class MobiException extends RuntimeException {
    private final int mCode;
    private final String mDescription;

    public MobiException(int code, String description) {
        super(description);
        mCode = code;
        mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
