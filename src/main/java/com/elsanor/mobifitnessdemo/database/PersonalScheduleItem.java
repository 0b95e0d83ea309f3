package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Personal workout the user added to their own schedule. Dates follow ScheduleItem: the club's
 * wall-clock time stored as if it were UTC.
 */
@DatabaseTable
public class PersonalScheduleItem {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long date;

    /**
     * Trainer's name as the user typed it; may be null.
     */
    @DatabaseField
    private String trainer;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Club club;

    /**
     * No-argument constructor that ORMLite needs to build rows when reading them back.
     */
    public PersonalScheduleItem() {
    }

    public PersonalScheduleItem(long date, String trainer, Club club) {
        this.date = date;
        this.trainer = trainer;
        this.club = club;
    }

    public long getId() {
        return id;
    }

    public String getTrainer() {
        return trainer;
    }

    public Club getClub() {
        return club;
    }

    /**
     * The stored wall-clock fields read in the club's zone. Requires club to be non-null.
     */
    public DateTime getRealDate() {
        return new DateTime(date, DateTimeZone.UTC).withZoneRetainFields(club.getDateTimeZone());
    }

    public DateTime getDateInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(date);
    }
}
