/*
 * Checks the old card-and-password login screen: a successful login with a chosen club, refusals
 * for empty fields and for a blocked card, and recovery of the club list when the first load
 * fails. open builds the screen from its auth intent and returns only once the club spinner has a
 * valid selection. Each test calls startedWithClub first to set the club the app starts with.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OldLoginActivityTest extends AccountTestSupport {

    private static OldLoginActivity open() {
        OldLoginActivity login = Robolectric.buildActivity(OldLoginActivity.class,
                OldLoginActivity.getAuthIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Clubs load asynchronously, so the tests enter input only after the spinner has selected
        // a club.
        waitUntil(() -> login.<com.elsanor.mobifitnessdemo.views.AppSpinner>findViewById(R.id.club).isValidItemSelected());
        return login;
    }

    @Test
    public void cardPasswordAndClubLogIn() {
        startedWithClub(3);
        OldLoginActivity login = open();
        ((android.widget.EditText) login.findViewById(R.id.card)).setText("1000001");
        ((android.widget.EditText) login.findViewById(R.id.password)).setText("anna2018");
        shadowOf(login).clickMenuItem(R.id.menu_login);
        // The login completes some time after the click, so the test waits for the screen to
        // finish before it reads the result code and preferences.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Prefs.isLoggedIn());
        // The default club preference ends up as 3, the club the app was started with.
        assertEquals(3, Prefs.getLong(R.string.pref_default_club_id));
    }

    @Test
    public void blockedCardAndEmptyFieldsAreRefused() {
        startedWithClub(3);
        OldLoginActivity login = open();
        // Both fields are still empty here, and the not-filled toast is checked at once, without
        // waiting for the server.
        shadowOf(login).clickMenuItem(R.id.menu_login);
        assertEquals(login.getString(R.string.login_form_not_filled_error), ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) login.findViewById(R.id.card)).setText("1000003");
        ((android.widget.EditText) login.findViewById(R.id.password)).setText("blocked1");
        shadowOf(login).clickMenuItem(R.id.menu_login);
        // The server's blocked-card message, with its code 1006, reaches the toast as is; the
        // screen stays open and no session is made.
        waitUntil(() -> "The card is blocked (1006)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(Prefs.isLoggedIn());
    }

    @Test
    public void clubsLoadAfterAFailedFirstLoad() {
        startedWithClub(3);
        // Clearing the stored clubs and cutting the server makes the first load fail with nothing
        // to fall back on.
        DatabaseHelper.getInstance().clear(Club.class);
        StubServer.setUnreachable(true);
        ActivityController<OldLoginActivity> controller = Robolectric.buildActivity(OldLoginActivity.class,
                OldLoginActivity.getAuthIntent(RuntimeEnvironment.getApplication())).setup();
        // Five seconds of idle time lets the failed load settle before the server comes back.
        idleFor(5000);
        StubServer.setUnreachable(false);
        // Recreating the activity starts a fresh load, which must now fill the spinner.
        controller.recreate();
        OldLoginActivity login = controller.get();
        waitUntil(() -> login.<com.elsanor.mobifitnessdemo.views.AppSpinner>findViewById(R.id.club).isValidItemSelected());
    }
}
