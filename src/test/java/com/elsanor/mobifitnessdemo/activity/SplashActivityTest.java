/*
 * Tests where the splash screen sends the user, based on the stub server's franchise settings and
 * the stored preferences. The cases are: a fresh install, a single-club franchise, a member with
 * events to rate, an unreachable server with retry, and a disabled application. Stub server
 * settings are made before the splash activity is built, and the preferences it writes are read
 * afterwards.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends HomeRoute {

    @Test
    public void freshInstallRoutesToClubChoice() {
        splashToClubChoice();
        assertFalse(Prefs.isLoggedIn());
        // A fresh install stores no login and a default club id of 0.
        assertEquals(0, Prefs.getLong(R.string.pref_default_club_id));
    }

    @Test
    public void singleClubFranchiseTakesItsFirstClubAndShowsTheLoyaltyIntroOnce() {
        // This must be set before the splash screen is built, since it reads the franchise
        // settings while starting.
        StubServer.setFranchiseSetting("type", "SINGLE_CLUB");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoyaltyIntroActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
        // The single club's id 1 becomes the default club.
        assertEquals(1, Prefs.getLong(R.string.pref_default_club_id));

        // On a second launch the intro has already been shown, so the splash goes straight to the
        // home screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(StartActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
    }

    @Test
    public void memberWithEventsToRateGoesToRatingAndHomeWhenItIsCancelled() {
        splashToClubChoice();
        ServerApi.getInstance().login("79001112233", "anna2018").toBlocking().first();
        // Marking the intro as shown makes the splash route to event rating instead.
        Prefs.putBoolean(R.string.pref_loyalty_intro_activity_shown, true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent rating = nextStartedIntent();
        assertEquals(EventRatingActivity.class.getName(), rating.getComponent().getClassName());
        assertTrue(Prefs.isLoggedIn());
        assertEquals(1, Prefs.getLong(R.string.pref_default_club_id));

        // Cancelling the rating still moves on to the home screen.
        shadowOf(splash).receiveResult(rating, Activity.RESULT_CANCELED, null);
        assertEquals(StartActivity.class.getName(), nextStartedIntent().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsTheErrorPanelAndRetryLoadsAgain() {
        StubServer.setUnreachable(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View panel = splash.findViewById(R.id.errorContainer);
        waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        assertFalse(((TextView) splash.findViewById(R.id.errorText)).getText().toString().isEmpty());
        // While the error panel shows, no screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        StubServer.setUnreachable(false);
        splash.findViewById(R.id.retryButton).performClick();
        // Retry hides the panel at once, before the reload finishes.
        assertEquals(View.GONE, panel.getVisibility());
        followStartedActivity(ClubsActivity.class);
    }

    @Test
    public void disabledApplicationShowsABlockingDialogAndStaysOnSplash() {
        StubServer.setFranchiseDisabled(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment[] dialog = new DialogFragment[1];
        // A one-element array lets the lambda hand out the fragment it finds, since a lambda
        // cannot assign a local variable.
        waitUntil(() -> !splash.getSupportFragmentManager().getFragments().isEmpty()
                && (dialog[0] = (DialogFragment) splash.getSupportFragmentManager().getFragments().get(0)) != null);
        assertFalse(dialog[0].isCancelable());
        assertEquals(splash.getString(R.string.application_disabled_contact_administrator),
                ((TextView) dialog[0].getDialog().findViewById(android.R.id.message)).getText().toString());
        // The blocking dialog replaces the error panel, which stays hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.errorContainer).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
