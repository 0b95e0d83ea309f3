/*
 * Covers choosing a club on first run. From the splash route to the club list, a toolbar search
 * for URAL leaves one club. Tapping it must store that club as the default and apply the primary
 * colour the server sends for it, before the loyalty intro opens.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClubsActivityTest extends HomeRoute {

    @Test
    public void searchByTitleThenTapStoresTheServersClubAndAppliesItsColours() {
        ClubsActivity clubs = splashToClubChoice();
        ListView list = clubs.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 5);

        MenuItem search = ((Toolbar) clubs.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("URAL", false);
        waitUntil(() -> list.getAdapter().getCount() == 1);

        tapClub(clubs, "FitDemo Ural");
        followStartedActivity(LoyaltyIntroActivity.class);
        // 3 is FitDemo Ural's id, as in the other club tests.
        assertEquals(3, Prefs.getLong(R.string.pref_default_club_id));
        assertEquals(Color.parseColor("#C62828"), Prefs.getColorSettings().getPrimaryColor());
    }
}
