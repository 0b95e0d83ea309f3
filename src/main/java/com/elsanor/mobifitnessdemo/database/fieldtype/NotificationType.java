package com.elsanor.mobifitnessdemo.database.fieldtype;

/**
 * Kind of a server notification. Gson reads it from the constant name in the notification's data
 * object, and ORMLite stores it by name in UserNotificationModel. Not to be confused with
 * api.models.NotificationType, the user's reminder setting.
 */
public enum NotificationType {
    MESSAGE,
    NEWS
}
