/*
 * Checks the password restore flow reached from the old login hint. A phone number of the customer
 * of club 2 gets the password by SMS, and a second request is refused with a toast and sends no
 * further SMS.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.widget.EditText;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RestorePasswordActivityTest extends AccountTestSupport {

    @Test
    public void oldLoginHintOpensItAndPhoneGetsPasswordBySmsOnceInThreeMinutes() {
        startedWithClub(2);
        OldLoginActivity login = Robolectric.buildActivity(OldLoginActivity.class,
                OldLoginActivity.getAuthIntent(RuntimeEnvironment.getApplication())).setup().get();
        login.findViewById(R.id.old_login_password_hint).performClick();
        RestorePasswordActivity restore = followStartedActivity(RestorePasswordActivity.class);
        ((EditText) restore.findViewById(R.id.phone)).setText("9004445566");
        // The phone is typed without the leading 7, but the SMS is looked up under 79004445566.
        restore.findViewById(R.id.restorePasswordButton).performClick();
        // Besides the SMS, the wait needs a fragment on screen before the second attempt.
        waitUntil(() -> StubServer.lastSms("79004445566") != null
                && restore.getSupportFragmentManager().getFragments().size() > 0);
        assertTrue(StubServer.lastSms("79004445566").contains("ivan2018"));

        // Resetting the server's records means any SMS seen after the second click would be a new
        // one.
        StubServer.reset();
        restore.findViewById(R.id.restorePasswordButton).performClick();
        // The second click is refused at once with a toast that contains "1", and no SMS is
        // recorded.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1"));
        assertNull(StubServer.lastSms("79004445566"));
    }
}
