package com.elsanor.mobifitnessdemo.api.models;

/**
 * Which push notifications the user wants: about the classes in the personal schedule, or none.
 * The server sends and takes it as an int code. Not to be confused with
 * database.fieldtype.NotificationType, the kind of a server notification.
 */
public enum NotificationType {
    USER_SCHEDULE(1),
    NONE(2);

    private final int restValue;

    NotificationType(int restValue) {
        this.restValue = restValue;
    }

    public int getRestValue() {
        return restValue;
    }

    /**
     * Returns null for a code no constant has, including 0 from a missing key.
     */
    public static NotificationType fromRestName(int code) {
        for (NotificationType type : values()) {
            if (type.restValue == code) {
                return type;
            }
        }
        return null;
    }
}
