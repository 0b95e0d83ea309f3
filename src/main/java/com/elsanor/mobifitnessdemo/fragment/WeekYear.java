/*
 * Holds a week-based year and a week number with value equality. getInstance builds it from a
 * date, and getStartOfWeek turns it back into the start of that week.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import org.joda.time.DateTime;

public class WeekYear {
    public final int year;
    public final int week;

    public WeekYear(int year, int week) {
        this.year = year;
        this.week = week;
    }

    public long getStartOfWeek() {
        // year holds the ISO week-based year, so it must be applied as such
        DateTime start = new DateTime().withWeekyear(year).withWeekOfWeekyear(week).withDayOfWeek(1);
        return TimeUtils.getDayStart(start).getMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WeekYear weekYear = (WeekYear) o;

        if (year != weekYear.year) {
            return false;
        }
        return (week == weekYear.week);
    }

    @Override
    public int hashCode() {
        // Combines both fields; for example, year 10 and week 3 give 31*10+3 = 313.
        int result = year;
        result = 31 * result + week;
        return result;
    }

    public static WeekYear getInstance(DateTime dateTime) {
        // Both fields come from the week-based view of the date, so the year and the week always
        // match each other near the turn of the year.
        return new WeekYear(dateTime.getWeekyear(), dateTime.getWeekOfWeekyear());
    }
}
