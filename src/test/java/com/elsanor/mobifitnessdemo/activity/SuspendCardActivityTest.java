/*
 * Tests the card freeze form reached from the profile screen of club 2, where the member logs in.
 * It checks that the form sends a freeze request with its period and the server's date format, and
 * that a franchise with suspension switched off shows no profile row. profileAtNorth() logs in and
 * waits for the profile to load.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SuspendCardActivityTest extends MoneyFormsTestSupport {

    /** The legacy profile of a club without an integration (FitDemo North), loaded. */
    private static ProfileActivity profileAtNorth() {
        logIn("1000001", "anna2018", 2);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The logout label appears once the profile has loaded, so the test waits for it.
        waitFor(() -> findText(profile.getWindow().getDecorView(), profile.getString(R.string.profile_logout)) != null);
        return profile;
    }

    @Test
    public void profileRowOpensItAndSendsTheFreezeFormWithItsPeriod() {
        ProfileActivity profile = profileAtNorth();
        View row = findText(profile.getWindow().getDecorView(), profile.getString(R.string.profile_suspend_card));
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        SuspendCardActivity activity = followStartedActivity(SuspendCardActivity.class);
        // The card field is filled with the logged-in member's card number, 1000001.
        waitFor(() -> "1000001".equals(((EditText) activity.findViewById(R.id.card)).getText().toString()));
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // Sending closes the form, so finishing marks that the request has been made.
        waitFor(activity::isFinishing);
        JsonObject form = formsSent().get(0).getAsJsonObject();
        assertEquals("freeze", form.get("form").getAsString());
        assertTrue(form.getAsJsonObject("body").has("periodStart"));
        assertTrue(form.getAsJsonObject("body").has("periodEnd"));
        // the server's date format, whatever the device's locale
        assertEquals(activity.mFromDate.toString("yyyy-MM-dd"), form.getAsJsonObject("body").get("periodStart").getAsString());
    }

    @Test
    public void franchiseWithoutSuspensionHasNoProfileRow() {
        // The setting is made before logging in and loading the profile, which then omits the row.
        StubServer.setFranchiseSetting("suspendCard", false);
        ProfileActivity profile = profileAtNorth();
        assertNull(findText(profile.getWindow().getDecorView(), profile.getString(R.string.profile_suspend_card)));
    }
}
