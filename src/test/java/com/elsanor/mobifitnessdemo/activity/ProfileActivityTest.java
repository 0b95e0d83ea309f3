/*
 * Checks the legacy profile screen for the customer of club 2: account details and the password
 * change link, logout, and closing the wait dialog after a failed save. Before building the
 * screen, open asserts that IntegrationLogic picks ProfileActivity for this customer, so the tests
 * stop early if that choice changes.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.logic.IntegrationLogic;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The legacy profile: the drawer's "profile" for a club without an integration. */
public class ProfileActivityTest extends AccountTestSupport {

    private static ProfileActivity open() {
        loggedIn(2, "ivan@example.com", "ivan2018");
        assertEquals(ProfileActivity.class, IntegrationLogic.getProfileActivityClass());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
        // The content container's parent becoming visible marks the loaded profile.
        waitUntil(() -> ((View) profile.findViewById(R.id.contentContainer).getParent()).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void showsAccountAndOpensPasswordChange() {
        ProfileActivity profile = open();
        // The card number and the club name are looked up by their shown text.
        text(profile, "1000002");
        text(profile, "FitDemo North");
        clickRow(profile, profile.getString(R.string.layout_change_password));
        followStartedActivity(ChangePasswordActivity.class);
    }

    @Test
    public void logoutUnbindsSessionAndClearsCaches() {
        ProfileActivity profile = open();
        clickRow(profile, profile.getString(R.string.profile_logout));
        followStartedActivity(StartActivity.class);
        assertFalse(Prefs.isLoggedIn());
        // Logout is checked both in preferences and in account settings awaited again.
        assertFalse(await(AccountSettingsService.getInstance().getAccountSettings()).isLoggedIn());
    }

    @Test
    public void aFailedSaveClosesThePleaseWaitDialog() {
        ProfileActivity profile = open();
        StubServer.setUnreachable(true);
        // saveData is called on the presenter directly with the cached customer, so the failure
        // comes from the unreachable server and not from form input.
        profile.getPresenter().saveData(false, "", AccountSettingsService.getInstance().getSettingsFromCache().getCustomer());
        String retryLater = profile.getString(R.string.message_default_error_retry);
        // The retry-later message is found by searching every TextView in the window.
        waitUntil(() -> views(profile.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(v -> retryLater.equals(v.getText().toString())));
        StubServer.setUnreachable(false);
        // Once the server is back, the fragment tagged "loading_dialog" must be gone, showing that
        // the failed save did not leave it open.
        waitUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
    }
}
