package com.elsanor.mobifitnessdemo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.PointsHistoryJson;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FoursquareFragmentTest extends AppTest {

    private static boolean hasCheckinPoints() {
        List<PointsHistoryJson> history = ServerApi.getInstance().getPointsHistory().toBlocking().single().result;
        if (history == null) return false; // 304: unchanged since the last look
        for (PointsHistoryJson h : history) if ("Foursquare check-in at the club".equals(h.comment)) return true;
        return false;
    }

    private static List<?> clubsOf(FoursquareFragment fragment) throws Exception {
        java.lang.reflect.Field clubs = FoursquareFragment.class.getDeclaredField("mClubs");
        clubs.setAccessible(true);
        return (List<?>) clubs.get(fragment);
    }

    @Test
    public void checkInAtTheClubAfterFoursquareLoginEarnsPoints() {
        ServerApi.getInstance().login("79001112233", "anna2018").toBlocking().single();
        Prefs.setLoggedIn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FoursquareFragment fragment = ViewUtils.findOrAddFragment(host, FoursquareFragment.class);
        host.getSupportFragmentManager().executePendingTransactions();

        fragment.starCheckIn();
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.foursquare_client_id), login.intent.getStringExtra("client_id"));
        shadowOf(host).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("code", "auth-code"));
        ShadowActivity.IntentForResult exchange = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("auth-code", exchange.intent.getStringExtra("code"));
        shadowOf(host).receiveResult(exchange.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fsq-token"));

        waitUntil(() -> !clubsOf(fragment).isEmpty()); // the fragment's own club load, before a location comes
        Location atClub = new Location("fused");
        atClub.setLatitude(55.7641);
        atClub.setLongitude(37.6061);
        fragment.onLocationObtained(atClub);
        waitUntil(FoursquareFragmentTest::hasCheckinPoints);
    }
}
