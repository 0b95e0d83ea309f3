package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.network.json.ScheduleChangeJson;
import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

/**
 * Change announced for one schedule item: cancelled, moved, another trainer and so on. Schedule
 * items point at it through their change column.
 */
@DatabaseTable
public class ScheduleChange {

    @DatabaseField(id = true)
    private String id;

    /**
     * Stored by constant name. May be null when the server sends a type this app does not know.
     */
    @DatabaseField
    private ScheduleChangeType type;

    /**
     * New start of a RESCHEDULED item, in the same millis convention as ScheduleItem.date.
     */
    @DatabaseField
    private long date;

    /**
     * Custom announcement; when empty a generic text for the type is shown.
     */
    @DatabaseField
    private String title;

    /**
     * A silent change is attached to the item but shows no change icon.
     */
    @DatabaseField
    private boolean silent;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public ScheduleChange() {
    }

    public ScheduleChange(ScheduleChangeJson json) {
        this.id = json.id;
        this.type = json.type;
        this.date = json.getDate();
        this.title = json.title;
        this.silent = json.silent;
    }

    public String getId() {
        return id;
    }

    public ScheduleChangeType getType() {
        return type;
    }

    public long getDate() {
        return date;
    }

    public DateTime getDateInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(date);
    }

    public String getTitle() {
        return title;
    }

    public boolean isSilent() {
        return silent;
    }
}
