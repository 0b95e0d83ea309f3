/*
 * Drives the app from the home screen into the timetable through the drawer and checks the club
 * filtering. It checks that the list first shows only club 1's classes. It then switches club with
 * the spinner and checks that a row opens the class detail screen. The two static helpers turn the
 * list adapter into ScheduleItems and workout names, and ScheduleFilterActivityTest reuses them.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleActivityTest extends TimetableAppTest {

    @Test
    public void drawerTimetableShowsTodaysClassesSpinnerSwitchesClubAndRowOpensClass() {
        StartActivity home = startAtHome(1);
        home.onNavigationItemSelected("timetable");
        ScheduleActivity schedule = followStartedActivity(ScheduleActivity.class);
        ListView list = schedule.findViewById(R.id.listView);
        // Rows arrive asynchronously, so the adapter may be null or empty right after the screen
        // starts; reading it earlier would fail the assertions.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(titles(list).toString(), titles(list).contains("Cycle"));
        // Every row must belong to club 1, the club passed to startAtHome.
        for (ScheduleItem item : items(list)) assertEquals(1L, item.getClub().getId());

        Spinner spinner = schedule.findViewById(R.id.clubSpinner);
        assertEquals(3, spinner.getAdapter().getCount());
        // The spinner holds three clubs; the wait below expects position 2 to reload the list with
        // club 3's classes.
        spinner.setSelection(2);
        // The list is only checked once its first row belongs to club 3, because the old rows stay
        // in place until the reload finishes.
        waitUntil(() -> !items(list).isEmpty() && items(list).get(0).getClub().getId() == 3);
        assertTrue(titles(list).toString(), titles(list).contains("Hatha Yoga"));

        // Robolectric lays out no list children by itself; populateItems creates them so that
        // getChildAt(0) returns a row.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.content).performClick();
        Intent next = shadowOf(schedule).getNextStartedActivity();
        assertEquals(ScheduleItemActivity.class.getName(), next.getComponent().getClassName());
    }

    static List<ScheduleItem> items(ListView list) {
        List<ScheduleItem> items = new ArrayList<>();
        // Reads every adapter position in order and casts it, so the adapter must hold only
        // ScheduleItems.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((ScheduleItem) list.getAdapter().getItem(i));
        return items;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (ScheduleItem item : items(list)) titles.add(item.getWorkoutName());
        return titles;
    }
}
