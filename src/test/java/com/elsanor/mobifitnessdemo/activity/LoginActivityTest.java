/*
 * Exercises the login screen after the app was started with a given club. With club 1 the button
 * reads as send-SMS, and club 2 is used for the email tests. emailLogin fills both fields, ticks
 * the rules checkbox only if it is unticked, and presses login. Outcomes are read from the
 * activity's result code, Prefs.isLoggedIn, the cached account settings, the latest toast, or the
 * next started activity (SMS confirmation or profile refilling).
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AccountTestSupport {

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private static void emailLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailField)).setText(email);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        // Checked first because performClick toggles the box. Clicking an already ticked box would
        // untick it and disable login on the second call within one test.
        if (!login.<android.widget.CheckBox>findViewById(R.id.acceptRulesCheckbox).isChecked()) {
            login.findViewById(R.id.acceptRulesCheckbox).performClick();
        }
        login.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void emailLoginLogsIn() {
        startedWithClub(2);
        LoginActivity login = open();
        emailLogin(login, "anna@example.com", "anna2018");
        waitUntil(login::isFinishing);
        // RESULT_OK is what the opener of the login screen receives on success.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Prefs.isLoggedIn());
        assertEquals("Anna", AccountSettingsService.getInstance().getSettingsFromCache().getCustomer().getFirstName());
    }

    @Test
    public void loginNeedsAcceptedRulesAndShowsServerErrors() {
        startedWithClub(2);
        LoginActivity login = open();
        ((EditText) login.findViewById(R.id.emailField)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.passwordField)).setText("wrong");
        // With the rules unaccepted, the button stays disabled even though both fields are filled.
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());

        emailLogin(login, "anna@example.com", "wrong");
        // The button enables again once the server answer has arrived, which is the cue to read
        // the toast; the text ends with the error code in parentheses.
        waitUntil(() -> login.findViewById(R.id.loginButton).isEnabled());
        assertEquals("Incorrect password (1008)", ShadowToast.getTextOfLatestToast());

        emailLogin(login, "blocked@example.com", "blocked1");
        // Waits on the toast text itself, because the earlier toast stays the latest until the new
        // error appears.
        waitUntil(() -> "The card is blocked (1006)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(Prefs.isLoggedIn());
    }

    @Test
    public void smsLoginSendsCodeAndOpensConfirmation() {
        startedWithClub(1);
        LoginActivity login = open();
        assertEquals(login.getString(R.string.send_sms), ((android.widget.Button) login.findViewById(R.id.loginButton)).getText().toString());
        login.findViewById(R.id.acceptRulesCheckbox).performClick();
        ((EditText) login.findViewById(R.id.login_phone_number_field)).setText("9001112233");
        login.findViewById(R.id.loginButton).performClick();
        ConfirmSmsActivity confirm = followStartedActivity(ConfirmSmsActivity.class);
        assertNotNull(StubServer.lastSmsCode("79001112233"));
        // The confirmation title must echo the entered number, checked here by its "900" prefix.
        assertTrue(((android.widget.TextView) confirm.findViewById(R.id.activity_confirm_sms_title)).getText().toString().contains("900"));
    }

    @Test
    public void loginOfIncompleteProfileOpensRefilling() {
        startedWithClub(2);
        LoginActivity login = open();
        emailLogin(login, "olga@example.com", "olga2018");
        // Passes only if the profile refilling activity is started for this account with missing
        // profile data.
        followStartedActivity(ProfileRefillingActivity.class);
    }
}
