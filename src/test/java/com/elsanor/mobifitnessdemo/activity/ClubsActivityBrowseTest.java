/*
 * Browses the club list from the drawer. The list mixes city header rows and club rows. rows
 * flattens them to their labels for comparison. The test then narrows the list through the
 * presenter's filter and taps the remaining club.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.mvp.view.model.CityClubAdapterItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClubsActivityBrowseTest extends TimetableAppTest {

    @Test
    public void drawerListsClubsByCitySearchFiltersAndTapOpensClub() {
        StartActivity home = startAtHome(1);
        home.onNavigationItemSelected("clubs");
        ClubsActivity clubs = followStartedActivity(ClubsActivity.class);
        ListView list = clubs.findViewById(R.id.listView);
        // Five rows: two city headers and three clubs, each club listed after its city.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("[Moscow, FitDemo Central, FitDemo North, Yekaterinburg, FitDemo Ural]", rows(list).toString());

        // Surrounding spaces and case do not stop the match with FitDemo Ural, and the
        // Yekaterinburg header drops out together with the other clubs.
        clubs.getPresenter().setFilter(" URAL ");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("[FitDemo Ural]", rows(list).toString());

        clickItem(list, 0);
        // The intent is read from the application's shadow; id 3 is the Ural club.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3L, next.getLongExtra("EXTRA_ID", -1));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CityClubAdapterItem item = (CityClubAdapterItem) list.getAdapter().getItem(i);
            // A row holding a club shows its title; a row without one is a city header and shows
            // the city name.
            rows.add(item.club != null ? item.club.getTitle() : item.city);
        }
        return rows;
    }
}
