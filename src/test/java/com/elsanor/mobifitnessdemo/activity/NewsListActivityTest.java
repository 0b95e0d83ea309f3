/*
 * Opens the news list from the home drawer. It checks that three items are listed in a fixed order
 * and that a tapped item opens in details. A second test removes all news on the server and
 * expects a reopened list to show up empty. newsList finds the list view inside the
 * NewsListFragment attached to the activity and throws AssertionError if there is none.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.fragment.NewsListFragment;

import org.junit.Test;

import stubserver.ContentTestHooks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsListActivityTest extends HomeScreenAppTest {

    @Test
    public void drawerNewsListsTheClubsNewsNewestFirstAndOpensOne() {
        StartActivity home = reachHome();
        clickText(home, "News");
        ListView list = newsList(followStartedActivity(NewsListActivity.class));
        // The wait ends when all three items are loaded, before their order is checked.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Adapter positions 0 to 2 carry the expected order of the three items.
        assertEquals("The new pool is open", ((News) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Reformer Pilates has arrived", ((News) list.getAdapter().getItem(1)).getTitle());
        assertEquals("Holiday opening hours", ((News) list.getAdapter().getItem(2)).getTitle());

        // Position 1 is the Pilates item, so details must show its title and text.
        shadowOf(list).performItemClick(1);
        NewsDetailsActivity details = followStartedActivity(NewsDetailsActivity.class);
        waitUntil(() -> "Reformer Pilates has arrived".contentEquals(((TextView) details.findViewById(R.id.title)).getText()));
        assertEquals("Book a Reformer Pilates class in the timetable. Two machines, small groups.",
                ((TextView) details.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void newsWithdrawnOnServerLeaveAnEmptyList() {
        StartActivity home = reachHome();
        clickText(home, "News");
        NewsListActivity first = followStartedActivity(NewsListActivity.class);
        // The first list must load fully, so the three items have been seen before they are
        // removed on the server.
        waitUntil(() -> newsList(first).getAdapter().getCount() == 3);

        // Removes the news on the server only; the second list must pick up that change.
        ContentTestHooks.removeAllNews();
        clickText(home, "News");
        ListView list = newsList(followStartedActivity(NewsListActivity.class));
        // Visibility marks the end of loading; the count is checked only after it and must be zero
        // rather than the earlier three.
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    private static ListView newsList(NewsListActivity activity) {
        // Searches the attached support fragments, because the list lives in a fragment's view and
        // not in the activity layout.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsListFragment) return f.getView().findViewById(R.id.listView);
        }
        throw new AssertionError("no news list");
    }
}
