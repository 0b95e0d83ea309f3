/*
 * Checks ISO week numbering across a year boundary. A New Year's Day that falls on a Friday
 * belongs to week 53 of the old year, and that week starts on the Monday before. The main
 * timetable fetched for that week must hold only days from that Monday through Sunday. The day
 * filter, given the cached franchise settings, must keep only the holiday itself.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.api.models.Schedule;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WeekYearTest extends TimetableAppTest {

    @Test
    public void newYearsDayIsInTheLastIsoWeekOfTheOldYearAndItsTimetableSpansMondayToSunday() {
        startAtHome(1);
        DateTime newYearsDay = new DateTime(2027, 1, 1, 12, 0);
        WeekYear week = WeekYear.getInstance(newYearsDay);
        // An ISO week belongs to the year that holds its Thursday, and here that Thursday is in
        // December. So the week keeps the old year's number, and it is week 53 because that old
        // year began on a Thursday.
        assertEquals(2026, week.year);
        assertEquals(53, week.week);
        assertEquals(new LocalDate(2026, 12, 28), new LocalDate(week.getStartOfWeek()));

        Object[] loaded = new Object[1];
        // The request uses the computed week-year and week, so a wrong week-year would fetch a
        // different seven days.
        ScheduleService.getInstance().getMainSchedule(1, week.year, week.week).subscribe(items -> loaded[0] = items);
        waitUntil(() -> loaded[0] != null);
        @SuppressWarnings("unchecked") List<ScheduleItem> items = (List<ScheduleItem>) loaded[0];
        assertFalse(items.isEmpty());
        for (ScheduleItem item : items) {
            LocalDate day = item.getDateInCurrentTimeZone().toLocalDate();
            // The day is passed as the message, so a failure names the first date that falls
            // outside the week.
            assertTrue(day.toString(), !day.isBefore(new LocalDate(2026, 12, 28)) && !day.isAfter(new LocalDate(2027, 1, 3)));
        }
        // The week's items are filtered down to the single day with the cached franchise settings,
        // and every item kept must fall on that same date.
        List<ScheduleItem> friday = new Schedule(items).getScheduleForDay(newYearsDay,
                FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache());
        assertFalse(friday.isEmpty());
        for (ScheduleItem item : friday) assertEquals(new LocalDate(2027, 1, 1), item.getDateInCurrentTimeZone().toLocalDate());
    }
}
