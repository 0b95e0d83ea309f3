/*
 * Walks a new phone number through SMS login for club 1. The test accepts the rules, enters the
 * number, types the code the stub server issued, fills the registration form, and checks the
 * welcome screen's texts and that its button opens the timetable. Each child screen's result is
 * handed back to the login activity, which then starts the next screen. Because of this, the steps
 * have to run in exactly this order.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AccountTestSupport {

    /** SMS login of a new phone: confirmation says "register", the form registers, the welcome screen's button runs its action. */
    @Test
    public void newPhoneRegistersAndWelcomeButtonRunsAction() {
        startedWithClub(1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        login.findViewById(R.id.acceptRulesCheckbox).performClick();
        ((EditText) login.findViewById(R.id.login_phone_number_field)).setText("9005550033");
        login.findViewById(R.id.loginButton).performClick();

        ConfirmSmsActivity confirm = followStartedActivity(ConfirmSmsActivity.class);
        ((EditText) confirm.findViewById(R.id.activity_confirm_sms_view)).setText(StubServer.lastSmsCode("79005550033"));
        returnResult(login, confirm);

        RegistrationFormActivity form = followStartedActivity(RegistrationFormActivity.class);
        // The form builds its fields after loading, so the test waits for more than two EditTexts
        // before writing into the first two.
        waitUntil(() -> views(form.findViewById(R.id.additionalInfoContainer), EditText.class).size() > 2);
        field(form, 0).setText("Lebedeva");
        field(form, 1).setText("Maria");
        form.findViewById(R.id.confirmButton).performClick();
        // The login screen receives each child's result and opens the next screen; after the form,
        // that screen is the welcome one.
        returnResult(login, form);

        WelcomeActivity welcome = followStartedActivity(WelcomeActivity.class);
        assertEquals("Welcome to FitDemo! Your first class is on us.", ((TextView) welcome.findViewById(R.id.textView)).getText().toString());
        assertEquals("Open the timetable", ((TextView) welcome.findViewById(R.id.actionButton)).getText().toString());
        welcome.findViewById(R.id.actionButton).performClick();
        returnResult(login, welcome);
        followStartedActivity(ScheduleActivity.class);
        // After the whole chain, the login activity itself has finished with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
