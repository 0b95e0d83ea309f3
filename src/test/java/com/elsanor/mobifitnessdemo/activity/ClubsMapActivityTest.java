/*
 * Checks the clubs map in its two modes. Opened from the club list's map menu, it shows one marker
 * per club. Opened for a single club id, it shows only that club and uses its name as the title.
 * markers reads the activity's private marker-to-club map by reflection. titles sorts the club
 * names so the map's iteration order does not affect the comparisons.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.database.Club;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClubsMapActivityTest extends TimetableAppTest {

    @Test
    public void clubListMenuShowsAMarkerPerClubAndSingleClubMapOne() throws Exception {
        StartActivity home = startAtHome(1);
        home.onNavigationItemSelected("clubs");
        ClubsActivity clubs = followStartedActivity(ClubsActivity.class);
        shadowOf(clubs).clickMenuItem(R.id.menu_show_map);
        ClubsMapActivity map = followStartedActivity(ClubsMapActivity.class);
        // One marker per club, three in all; the city headers of the list get none.
        waitUntil(() -> markers(map).size() == 3);
        assertEquals("[FitDemo Central, FitDemo North, FitDemo Ural]", titles(map).toString());

        ClubsMapActivity single = Robolectric.buildActivity(ClubsMapActivity.class,
                ClubsMapActivity.getIntentForSingleClub(RuntimeEnvironment.getApplication(), 2)).setup().get();
        waitUntil(() -> markers(single).size() == 1);
        assertEquals("[FitDemo North]", titles(single).toString());
        // In single-club mode the activity's title is the club's name.
        assertEquals("FitDemo North", single.getTitle().toString());
    }

    @SuppressWarnings("unchecked")
    private static Map<Marker, Club> markers(ClubsMapActivity map) throws Exception {
        // The field is looked up by name, so renaming mMarkerClubsMap in the activity makes this
        // helper throw NoSuchFieldException at run time.
        Field field = ClubsMapActivity.class.getDeclaredField("mMarkerClubsMap");
        field.setAccessible(true);
        return (Map<Marker, Club>) field.get(map);
    }

    private static List<String> titles(ClubsMapActivity map) throws Exception {
        List<String> titles = new ArrayList<>();
        for (Club club : markers(map).values()) titles.add(club.getTitle());
        // The order of the marker map's values is not relied on; sorting makes the string
        // comparison stable.
        Collections.sort(titles);
        return titles;
    }
}
