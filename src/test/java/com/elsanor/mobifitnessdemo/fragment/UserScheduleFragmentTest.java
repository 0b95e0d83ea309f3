/*
 * Stars one class of the current week through the schedule service, before any screen is open. It
 * then opens My classes from the home menu and checks that the class and its trainer are shown.
 * Tapping the row's star button must empty the list and leave the stored item unsubscribed.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserScheduleFragmentTest extends TimetableAppTest {

    @Test
    public void myClassesShowsTheStarredClassOfTheWeekAndRemovesIt() {
        StartActivity home = startLoggedIn("79004445566", "ivan2018");
        String id = classId("c2c", "+03:00", 0);
        ScheduleItem[] added = new ScheduleItem[2];
        // Each slot of added is filled by its own subscription, and each wait holds the test until
        // that call has finished. The fetch therefore completes before the add starts, and both
        // complete before the screen opens.
        ScheduleService.getInstance().getItem(id, 2).subscribe(item -> added[0] = item);
        waitUntil(() -> added[0] != null);
        ScheduleService.getInstance().addToUserSchedule(id).subscribe(item -> added[1] = item);
        waitUntil(() -> added[1] != null);

        home.onNavigationItemSelected("myschedule");
        ScheduleActivity screen = followStartedActivity(ScheduleActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        waitWithClock(() -> texts(screen).contains("Pilates"));
        assertTrue(texts(screen), texts(screen).contains("Maria Ivanova"));

        // A Robolectric ListView has no child views until populateItems lays out its rows, so the
        // star button could not be found without it.
        shadowOf(list).populateItems();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // If several rows hold the button, the last one found is the one tapped.
            if (list.getChildAt(i).findViewById(R.id.addToUserScheduleButton) != null) row = list.getChildAt(i);
        }
        row.findViewById(R.id.addToUserScheduleButton).performClick();
        waitWithClock(() -> screen.findViewById(R.id.emptyView).isShown());
        // The check passes when the item is gone from the database, and also when it is still
        // stored but no longer subscribed.
        assertEquals(false, ScheduleService.getInstance().getItemFromDbSync(id) != null
                && ScheduleService.getInstance().getItemFromDbSync(id).isSubscribed());
    }
}
