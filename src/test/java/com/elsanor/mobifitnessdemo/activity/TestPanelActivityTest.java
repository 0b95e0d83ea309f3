/*
 * Opens the About screen from home and checks that its site link starts a view intent for the
 * site. It then opens the test panel from the logo and checks the access token and club id it
 * shows. Finally it switches test mode on and checks that the stub server sees later requests with
 * this token in test mode.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** About the app, and the test panel behind its logo: the panel's switch puts the server requests in test mode. */
public class TestPanelActivityTest extends HomeScreenAppTest {

    @Test
    public void aboutOpensSiteAndHeldLogoOpensPanelWhoseSwitchSetsTestMode() {
        StartActivity home = reachHome();
        clickText(home, "About the app");
        AboutActivity about = followStartedActivity(AboutActivity.class);
        TextView site = about.findViewById(R.id.clubUrl);
        assertEquals("https://localhost/stub/page/site", site.getText().toString());
        site.performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://localhost/stub/page/site", browser.getDataString());

        // A single down event with zero times, position and meta state is enough to start the
        // panel here.
        about.findViewById(R.id.logoView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestPanelActivity panel = followStartedActivity(TestPanelActivity.class);
        String token = Prefs.getString(R.string.pref_access_token);
        assertEquals(token, ((TextView) panel.findViewById(R.id.accessToken)).getText().toString());
        // The panel shows the current access token and club 1.
        assertEquals("1", ((TextView) panel.findViewById(R.id.clubId)).getText().toString());
        // Test mode starts off for this token on the stub server.
        assertFalse(StubServer.testMode(token));

        panel.findViewById(R.id.testModeSwitcher).performClick();
        // Opening Notifications makes another server request, and the stub server then reports
        // test mode for the token.
        clickText(about, "Notifications");
        followStartedActivity(NotificationsActivity.class);
        waitUntil(() -> StubServer.testMode(token));
    }
}
