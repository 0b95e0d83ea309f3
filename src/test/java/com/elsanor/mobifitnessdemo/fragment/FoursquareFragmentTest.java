/*
 * Drives a Foursquare check-in from the home screen's menu through a two-step login. The menu
 * click starts a login activity for result that carries the client id. The auth code it returns is
 * passed to a second, exchange activity, and the access token from that activity completes the
 * flow. Meanwhile the fragment loads clubs, which the test reads by reflection. Success is proven
 * on the stub server by a check-in entry in the points history and by the shout text of the last
 * check-in.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.PointsHistoryJson;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stubserver.ContentTestHooks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FoursquareFragmentTest extends TimetableAppTest {

    /**
     * Polls the points history once, blocking for its single emission, and returns true only when
     * an entry carries the check-in comment; a null result counts as false, so waitUntil keeps
     * polling.
     */
    private static boolean hasCheckinPoints() {
        List<PointsHistoryJson> history = ServerApi.getInstance().getPointsHistory().toBlocking().single().result;
        if (history == null) return false; // 304: unchanged since the last look
        for (PointsHistoryJson h : history) if ("Foursquare check-in at the club".equals(h.comment)) return true;
        return false;
    }

    /**
     * Reads the fragment's private club list by reflection, since the fragment exposes no getter
     * for it; renaming that field makes this throw NoSuchFieldException.
     */
    private static List<?> clubsOf(FoursquareFragment fragment) throws Exception {
        java.lang.reflect.Field clubs = FoursquareFragment.class.getDeclaredField("mClubs");
        clubs.setAccessible(true);
        return (List<?>) clubs.get(fragment);
    }

    @Test
    public void checkInFromTheHomeMenuAtTheClubEarnsPoints() {
        StartActivity home = startLoggedIn("79004445566", "ivan2018");
        // The permission is granted before the fragment is added and the menu is clicked, so the
        // location step needs no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // the user allows it
        FoursquareFragment fragment = ViewUtils.findOrAddFragment(home, FoursquareFragment.class);

        shadowOf(home).clickMenuItem(R.id.menu_share_foursquare);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.foursquare_client_id), login.intent.getStringExtra("client_id"));
        // Returning an auth code makes the fragment start the token exchange, and the next check
        // proves the same code is forwarded to it.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("code", "auth-code"));
        ShadowActivity.IntentForResult exchange = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("auth-code", exchange.intent.getStringExtra("code"));
        // Clubs must be loaded before the token arrives, because the check-in that follows the
        // token is made at a club from this list.
        waitUntil(() -> !clubsOf(fragment).isEmpty()); // the fragment's own club load, while the user is in Foursquare
        shadowOf(home).receiveResult(exchange.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fsq-token"));
        waitUntil(FoursquareFragmentTest::hasCheckinPoints); // located by the phone's GPS, at FitDemo Central
        assertEquals("I'm at FitDemo Central.", ContentTestHooks.lastCheckInShout());
    }
}
