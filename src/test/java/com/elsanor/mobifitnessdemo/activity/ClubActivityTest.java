/*
 * Opens club 2's screen after starting at home and checks the fields the server fills in: title,
 * address with distance, hours, description, one pager page and the phone. It then toggles the
 * club as default with the floating button and follows the address to the map for that club.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClubActivityTest extends TimetableAppTest {

    @Test
    public void showsClubFromServerAndFabSetsItAsDefault() {
        startAtHome(1);
        // Granting fine location lets the address gain a distance line; the regex below accepts
        // any decimal figure, since the distance depends on the device position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClubActivity club = Robolectric.buildActivity(ClubActivity.class,
                ClubActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
        TextView title = club.findViewById(R.id.title);
        waitUntil(() -> "FitDemo North".contentEquals(title.getText()));
        TextView address = club.findViewById(R.id.address);
        waitUntil(() -> address.getText().toString().matches("Leningradsky Ave\\. 75\n[0-9.]+ km from you")); // the phone's GPS
        assertEquals("Daily 08:00-22:00", ((TextView) club.findViewById(R.id.workingHours)).getText().toString());
        assertEquals("Neighbourhood club with a gym and a group studio.", ((TextView) club.findViewById(R.id.description)).getText().toString());
        assertEquals(1, ((ViewPager) club.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(texts(club).contains("+74957654321"));

        FloatingActionButton fab = club.findViewById(R.id.fab);
        fab.performClick();
        // Tapping the button stores the shown club's id as the default club; the preference is
        // polled because the change is not immediate.
        waitUntil(() -> Prefs.getLong(R.string.pref_default_club_id) == 2);
        // Waits until the button accepts taps again before the second tap.
        waitUntil(fab::isEnabled);
        fab.performClick(); // the home club's star unsets it
        // After unsetting, the default club preference reads 0.
        waitUntil(() -> Prefs.getLong(R.string.pref_default_club_id) == 0);
        waitUntil(fab::isEnabled);

        // The address is clickable and opens the clubs map.
        club.findViewById(R.id.address).performClick();
        Intent map = shadowOf(club).getNextStartedActivity();
        assertEquals(ClubsMapActivity.class.getName(), map.getComponent().getClassName());
        // The map is opened for this club only; its id travels in EXTRA_ID, and the -1 fallback
        // would fail the check if the extra were missing.
        assertEquals(2L, map.getLongExtra("EXTRA_ID", -1));
    }
}
