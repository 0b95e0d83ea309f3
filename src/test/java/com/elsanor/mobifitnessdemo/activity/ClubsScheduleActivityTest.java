/*
 * Checks that the timetable club picker lists the three clubs, and that choosing one starts the
 * schedule screen for that club as a club timetable, not the user's own.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ClubsScheduleActivityTest extends TimetableAppTest {

    @Test
    public void pickingAClubOpensItsTimetable() {
        startAtHome(1);
        ClubsScheduleActivity picker = Robolectric.buildActivity(ClubsScheduleActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // The row of club id 3 is looked up rather than assumed, so the test does not depend on
        // list order.
        int ural = positionOfClub(list, 3);
        clickItem(list, ural);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3L, next.getLongExtra("club_id", -1));
        // The default of true means the assertion also fails if the extra is missing.
        assertFalse(next.getBooleanExtra("EXTRA_IS_USER_SCHEDULE", true));
    }
}
