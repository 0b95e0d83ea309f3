/*
 * Checks that the splash screen sends a logged-in customer whose required last name is missing to
 * the refilling screen. There an empty field is refused, and a filled one is saved and closes the
 * screen with RESULT_OK.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ProfileRefillingActivityTest extends AccountTestSupport {

    /** The splash sends a logged-in customer without a required last name to refilling; saved on the server. */
    @Test
    public void splashAsksForMissingRequiredFieldAndSavesIt() {
        loggedIn(2, "olga@example.com", "olga2018");
        Robolectric.buildActivity(SplashActivity.class).setup();
        ProfileRefillingActivity refill = followStartedActivity(ProfileRefillingActivity.class);
        // Waits until exactly one input field is built, the one for the missing last name.
        waitUntil(() -> views(refill.findViewById(R.id.infoContainer), android.widget.EditText.class).size() == 1);

        refill.findViewById(R.id.confirmButton).performClick();
        assertNotNull(field(refill, 0).getError());
        assertFalse(refill.isFinishing());

        // Idling the main looper before typing lets work posted by the refused attempt finish
        // first.
        ShadowLooper.idleMainLooper();
        field(refill, 0).setText("Orlova");
        refill.findViewById(R.id.confirmButton).performClick();
        waitUntil(refill::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(refill).getResultCode());
        // The saved name is read back through account settings after the screen closes.
        assertEquals("Orlova", await(AccountSettingsService.getInstance().getAccountSettings()).getCustomer().getLastName());
    }
}
