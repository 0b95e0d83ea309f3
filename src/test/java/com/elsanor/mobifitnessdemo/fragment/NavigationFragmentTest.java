/*
 * Opens the home screen, checks the drawer title, then clicks every row of the drawer's top list
 * and then its bottom list, recording what each click started. Each row becomes one "title=target"
 * string, and the whole sequence is compared with a single fixed list. That one comparison checks
 * the labels, their order and the action of every menu item together. A row that starts nothing is
 * recorded with an empty target.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.HomeRoute;
import com.elsanor.mobifitnessdemo.activity.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NavigationFragmentTest extends HomeRoute {

    @Test
    public void drawerListsTheFranchiseMenuUnderTheClubTitleAndEachItemDispatchesItsAction() throws Exception {
        StartActivity start = openHome();
        View drawer = start.getSupportFragmentManager().findFragmentById(R.id.navigation_fragment).getView();
        assertEquals("FitDemo Central", ((TextView) drawer.findViewById(R.id.drawerTitle)).getText().toString());

        List<String> dispatched = new ArrayList<>();
        // The top list is walked before the bottom one, and the expected list below follows the
        // same order.
        for (int list : new int[]{R.id.topList, R.id.bottomList}) {
            ViewGroup rows = drawer.findViewById(list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                row.performClick();
                Intent started = null;
                // A row's action may be dispatched asynchronously, so the main looper is drained
                // and the started intent polled up to 100 times, 20 ms apart, which is about two
                // seconds per row. A row that starts nothing leaves started null after the loop.
                for (int k = 0; k < 100 && started == null; k++) {
                    ShadowLooper.idleMainLooper();
                    started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    if (started == null) Thread.sleep(20);
                }
                // For an explicit intent, everything up to the last dot of the class name is
                // dropped, so ".activity.ScheduleActivity" becomes "ScheduleActivity". An implicit
                // intent records its data URI instead, such as a tel: or market: address.
                dispatched.add(((TextView) row.findViewById(R.id.title)).getText() + "="
                        + (started == null ? "" : started.getComponent() != null
                        ? started.getComponent().getShortClassName().replaceFirst(".*\\.", "") : started.getData()));
            }
        }
        // Main menu first, higher sortOrder first; "home" is this screen, so it only closes the drawer.
        assertEquals(Arrays.asList("Home=", "Timetable=ScheduleActivity", "My classes=ScheduleActivity",
                "Personal training=CreateTrainingActivity", "Spa booking=SalonCreateReserveActivity",
                "My bookings=SalonMyRecordsActivity", "Spa staff=SalonStaffsActivity", "Clubs=ClubsActivity",
                "Trainers=TrainerListActivity", "News=NewsListActivity", "Notifications=NotificationsActivity",
                "Profile=ProfileActivity", "Store=ShoppingListActivity", "Points=PointsActivity",
                "Prizes=PrizesActivity", "How to get points=PointsHelpActivity",
                "Invite friends=GetPointsActivity", "Achievements=AchievementActivity",
                "Become a member=BecomeMemberActivity", "Feedback=FeedbackActivity",
                "Call the club=tel:%2B74951234567",
                "Club rules=CustomPageActivity", "Price list=CustomPageActivity", "Vacancies=CustomPageActivity",
                "Wellness cloud=market://details?id=com.example.partner.wellnesscloud",
                "LF connect=market://details?id=com.example.partner.lfconnect", "About the app=AboutActivity"),
                dispatched);
    }
}
