package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.database.fieldtype.NotificationType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Notification the server sent to the user, kept for the notifications screen.
 */
@DatabaseTable
public class UserNotificationModel {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String message;

    /**
     * Publication time in UTC millis.
     */
    @DatabaseField
    private long date;

    @DatabaseField
    private NotificationType type;

    /**
     * News item a NEWS notification points to; 0 otherwise.
     */
    @DatabaseField
    private long newsId;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public UserNotificationModel() {
    }

    public UserNotificationModel(long id, String message, long date, NotificationType type, long newsId) {
        this.id = id;
        this.message = message;
        this.date = date;
        this.type = type;
        this.newsId = newsId;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getDate() {
        return date;
    }

    public NotificationType getType() {
        return type;
    }

    public long getNewsId() {
        return newsId;
    }
}
