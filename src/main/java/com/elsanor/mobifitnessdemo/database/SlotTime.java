/*
 * Wraps a bookable slot's start as a Joda DateTime, built either from the JSON string or directly.
 * Slots sort by instant, print as an "HH:mm" label and can be filtered by hour of day.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.network.json.SlotTimesJson;

import org.joda.time.DateTime;

public class SlotTime implements Comparable<SlotTime> {

    private final DateTime dateTime;

    public SlotTime(SlotTimesJson slotTimesJson) {
        // DateTime.parse keeps the offset written in the string, so the label and hour checks use
        // that offset.
        this(DateTime.parse(slotTimesJson.datetime));
    }

    public SlotTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public String getTimeLabel() {
        return dateTime.toString("HH:mm");
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SlotTime slotTime = (SlotTime) o;

        // Joda equality also compares the chronology and zone, so the same instant in two zones is
        // not equal, even though compareTo returns 0 for it.
        return getDateTime().equals(slotTime.getDateTime());

    }

    @Override
    public int hashCode() {
        return getDateTime().hashCode();
    }

    @Override
    public String toString() {
        return getTimeLabel();
    }

    @Override
    public int compareTo(SlotTime another) {
        // Compares instants only, so the order is chronological whatever the zones.
        return getDateTime().compareTo(another.getDateTime());
    }

    /**
     * Half-open range: isBetweenHours(9, 12) is true from 9:00 to 11:59 and false at 12:00.
     */
    public boolean isBetweenHours(int minHour, int maxHour) {
        return minHour <= dateTime.getHourOfDay()
                && dateTime.getHourOfDay() < maxHour;
    }
}
