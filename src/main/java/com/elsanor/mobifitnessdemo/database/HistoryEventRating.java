/*
 * Persists through ORMLite a past event that can be rated: its id, start date, title, assistant
 * and a postponed flag. The id is a natural primary key supplied by the caller rather than
 * generated. Equality and hashing use the four text fields and ignore the postponed flag.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class HistoryEventRating {

    /**
     * Column names for queries; they match the field names, which ORMLite takes as column names by
     * default.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_POSTPONED = "postponed";
    public static final String COLUMN_START_DATE = "startDate";

    /**
     * Natural primary key: ORMLite does not generate it, so whoever creates the object must supply
     * it.
     */
    @DatabaseField(id = true, useGetSet = true)
    private String id;

    @DatabaseField(useGetSet = true)
    private String startDate;

    @DatabaseField(useGetSet = true)
    private String eventTitle;

    @DatabaseField(useGetSet = true)
    private String eventAssistant;

    /**
     * Without useGetSet, ORMLite accesses this field directly instead of through isPostponed and
     * setPostponed.
     */
    @DatabaseField
    private boolean postponed;

    public HistoryEventRating(String id, String startDate, String eventTitle, String eventAssistant, boolean postponed) {
        this.id = id;
        this.startDate = startDate;
        this.eventTitle = eventTitle;
        this.eventAssistant = eventAssistant;
        this.postponed = postponed;
    }

    /**
     * Used by ORMLite to instantiate objects for rows read from the table.
     */
    public HistoryEventRating() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventAssistant() {
        return eventAssistant;
    }

    public void setEventAssistant(String eventAssistant) {
        this.eventAssistant = eventAssistant;
    }

    public boolean isPostponed() {
        return postponed;
    }

    public void setPostponed(boolean postponed) {
        this.postponed = postponed;
    }

    @Override
    public String toString() {
        return "HistoryEventRating{" +
                "id='" + id + '\'' +
                ", startDate='" + startDate + '\'' +
                ", eventTitle='" + eventTitle + '\'' +
                ", eventAssistant='" + eventAssistant + '\'' +
                ", postponed=" + postponed +
                '}';
    }

    /**
     * Compares id, start date, title and assistant with null-safe checks; postponed is not
     * compared, so two objects that differ only in that flag are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryEventRating that = (HistoryEventRating) o;

        // Each check treats two nulls as equal and null against non-null as different, e.g. ids
        // null and null pass, while null and "7" fail.
        if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) return false;
        if (getStartDate() != null ? !getStartDate().equals(that.getStartDate()) : that.getStartDate() != null)
            return false;
        if (getEventTitle() != null ? !getEventTitle().equals(that.getEventTitle()) : that.getEventTitle() != null)
            return false;
        return getEventAssistant() != null ? getEventAssistant().equals(that.getEventAssistant()) : that.getEventAssistant() == null;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, so equal objects hash alike. Null fields add 0,
        // e.g. all four null gives 0, and only id set gives id.hashCode() * 29791 (31 cubed).
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (getStartDate() != null ? getStartDate().hashCode() : 0);
        result = 31 * result + (getEventTitle() != null ? getEventTitle().hashCode() : 0);
        result = 31 * result + (getEventAssistant() != null ? getEventAssistant().hashCode() : 0);
        return result;
    }
}
