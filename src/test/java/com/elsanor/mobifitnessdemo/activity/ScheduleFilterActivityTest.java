/*
 * Opens club 1's timetable, turns off the morning option on the filter screen and saves it. It
 * then checks that the reloaded list keeps only classes that start at noon or later. "Cycle" marks
 * the list before filtering, and its absence marks the list after the filter has been applied.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleFilterActivityTest extends TimetableAppTest {

    @Test
    public void turningMorningOffLeavesOnlyDayAndEveningClasses() {
        StartActivity home = startAtHome(1);
        home.onNavigationItemSelected("timetable");
        ScheduleActivity schedule = followStartedActivity(ScheduleActivity.class);
        ListView list = schedule.findViewById(R.id.listView);
        // Waiting for "Cycle" makes sure the unfiltered list is loaded, so its later disappearance
        // can only come from the filter.
        waitUntil(() -> list.getAdapter() != null && ScheduleActivityTest.titles(list).contains("Cycle"));

        shadowOf(schedule).clickMenuItem(R.id.menu_filter);
        ScheduleFilterActivity filter = followStartedActivity(ScheduleFilterActivity.class);
        ExpandableListView workouts = (ExpandableListView) filter.getSupportFragmentManager()
                .findFragmentById(R.id.workoutsFragment).getView();
        // The workouts fragment fills its groups asynchronously; the filter is changed only after
        // they are there.
        waitUntil(() -> workouts.getExpandableListAdapter() != null && workouts.getExpandableListAdapter().getGroupCount() > 0);
        clickText(filter, filter.getString(R.string.schedule_filter_morning));
        shadowOf(filter).clickMenuItem(R.id.menu_save);
        // Saving closes the filter screen, and the schedule screen then reloads its list.
        assertTrue(filter.isFinishing());

        waitWithClock(() -> !ScheduleActivityTest.titles(list).contains("Cycle"));
        // A non-empty list keeps the loop below from passing with nothing to check.
        assertFalse(ScheduleActivityTest.items(list).isEmpty());
        for (ScheduleItem item : ScheduleActivityTest.items(list)) {
            // An hour of 12 or more in the current time zone counts as a day or evening class, for
            // example a 12:30 class passes and a 09:00 class fails.
            assertTrue(item.getWorkoutName(), item.getDateInCurrentTimeZone().getHourOfDay() >= 12);
        }
    }
}
