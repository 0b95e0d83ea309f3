/*
 * Logs in to a club and checks that IntegrationLogic selects this profile screen. It then walks
 * the profile list: the debt row, the name row opening personal info, an active-until row, and the
 * logout row. Logout returns to the start screen and clears the login.
 */
package com.elsanor.mobifitnessdemo.activity.v3;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.PersonalInfoActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.logic.IntegrationLogic;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The v3 profile: the drawer's "profile" for a club with an integration. */
public class ProfileActivityTest extends AccountTestSupport {

    @Test
    public void showsAccountOpensPersonalInfoAndLogsOut() {
        loggedIn(1, "anna@example.com", "anna2018");
        // The test builds the same activity class that IntegrationLogic returns for the logged-in
        // club.
        assertEquals(ProfileActivity.class, IntegrationLogic.getProfileActivityClass());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        RecyclerView list = profile.findViewById(R.id.list);
        // Rows arrive after loading, so the test waits for the adapter to hold more than five
        // items before scrolling.
        waitUntil(() -> list.getAdapter().getItemCount() > 5);
        list.scrollToPosition(6);
        // Idling the main looper lets the RecyclerView lay out the rows at the new position before
        // their texts are read.
        ShadowLooper.idleMainLooper();
        text(profile, "Pay debt");
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        clickRow(profile, "Petrova Anna Sergeevna");
        followStartedActivity(PersonalInfoActivity.class);
        // The last row's date depends on the account, so it is checked by format only, as two
        // digits, two digits and four digits joined by dots.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        assertTrue(views(list, TextView.class).stream().anyMatch(v -> v.getText().toString().matches("Active until \\d\\d\\.\\d\\d\\.\\d{4}")));
        clickRow(profile, profile.getString(R.string.profile_logout));
        followStartedActivity(StartActivity.class);
        // Logging out also clears the stored logged-in state.
        assertFalse(Prefs.isLoggedIn());
    }
}
