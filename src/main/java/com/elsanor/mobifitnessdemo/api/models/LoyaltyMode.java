package com.elsanor.mobifitnessdemo.api.models;

/**
 * How the franchise's loyalty points may be used. The server sends it as an int code.
 */
public enum LoyaltyMode {
    SAVING(1),
    SAVING_AND_WITHDRAWAL(2);

    private final int restValue;

    LoyaltyMode(int restValue) {
        this.restValue = restValue;
    }

    /**
     * Returns null for a code no constant has, including 0 from a missing key.
     */
    public static LoyaltyMode fromRestName(int code) {
        for (LoyaltyMode mode : values()) {
            if (mode.restValue == code) {
                return mode;
            }
        }
        return null;
    }
}
