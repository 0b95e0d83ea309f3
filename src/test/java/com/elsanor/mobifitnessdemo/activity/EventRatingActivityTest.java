/*
 * Tests the event rating screen for a logged-in account that has a rating pending. Sending stars
 * with a comment closes the screen with OK and clears the pending flag once settings are fetched
 * again. Committing without stars shows a toast and keeps the screen open. Back cancels the
 * screen, and the pending flag clears as well.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.views.StarsLargeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventRatingActivityTest extends AccountTestSupport {

    private static EventRatingActivity open() {
        loggedIn(1, "anna@example.com", "anna2018");
        // The test needs a pending rating; asserting it here makes a missing one fail before the
        // screen is built.
        assertTrue(AccountSettingsService.getInstance().hasNewEventRating());
        EventRatingActivity rating = Robolectric.buildActivity(EventRatingActivity.class,
                EventRatingActivity.getBaseIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Waits for the stars view before the test uses it.
        waitUntil(() -> rating.findViewById(R.id.rating_stars) != null);
        return rating;
    }

    @Test
    public void starsAndCommentAreSent() {
        EventRatingActivity rating = open();
        ((StarsLargeView) rating.findViewById(R.id.rating_stars)).setRate(4);
        ((EditText) rating.findViewById(R.id.rating_comment)).setText("Great class");
        shadowOf(rating).clickMenuItem(R.id.menu_commit);
        waitUntil(rating::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        // Settings are fetched again first, so the flag reflects the server after the rating was
        // sent.
        await(AccountSettingsService.getInstance().getAccountSettings());
        assertFalse(AccountSettingsService.getInstance().hasNewEventRating());
    }

    @Test
    public void noStarChosenAsksForARatingAndSendsNothing() {
        EventRatingActivity rating = open();
        shadowOf(rating).clickMenuItem(R.id.menu_commit);
        // The toast is checked without waiting, so the missing rating is caught synchronously on
        // the tap.
        assertEquals(rating.getString(R.string.event_rating_message_rate_is_required), ShadowToast.getTextOfLatestToast());
        assertFalse(rating.isFinishing());
    }

    @Test
    public void backPostponesTheEvent() {
        EventRatingActivity rating = open();
        rating.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rating).getResultCode());
        // The pending flag clears later rather than at once, hence the wait.
        waitUntil(() -> !AccountSettingsService.getInstance().hasNewEventRating());
    }
}
