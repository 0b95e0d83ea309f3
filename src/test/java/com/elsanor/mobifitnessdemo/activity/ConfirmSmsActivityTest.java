/*
 * Tests the SMS code confirmation screen against a stub server that issues codes per phone.
 * codeSentTo requests a code for a phone and opens the screen for that number with a leading plus.
 * type enters a code, and StubServer.lastSmsCode reads the code actually issued. Cases cover a
 * known phone that logs in, an unknown phone that finishes with result 11, a wrong code followed
 * by the resend timer, and a recreate after the timer ran out.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmSmsActivityTest extends AccountTestSupport {

    /**
     * The recovery request completes before the screen opens, so the stub already holds a code for
     * this phone. The API call takes bare digits, while the screen's intent gets the number with a
     * plus.
     */
    private static ConfirmSmsActivity codeSentTo(String phone) {
        startedWithClub(1);
        await(LoginService.getInstance().recoverAccountv6(phone));
        return Robolectric.buildActivity(ConfirmSmsActivity.class,
                ConfirmSmsActivity.createIntent(RuntimeEnvironment.getApplication(), "+" + phone)).setup().get();
    }

    /**
     * No submit tap follows, so each test expects the screen to react to the typed code by itself.
     */
    private static void type(ConfirmSmsActivity confirm, String code) {
        ((EditText) confirm.findViewById(R.id.activity_confirm_sms_view)).setText(code);
    }

    @Test
    public void rightCodeLogsIn() {
        ConfirmSmsActivity confirm = codeSentTo("79001112233");
        type(confirm, StubServer.lastSmsCode("79001112233"));
        waitUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(AccountSettingsService.getInstance().getSettingsFromCache().isLoggedIn());
    }

    @Test
    public void newPhoneNeedsRegistration() {
        ConfirmSmsActivity confirm = codeSentTo("79005550011");
        type(confirm, StubServer.lastSmsCode("79005550011"));
        waitUntil(confirm::isFinishing);
        // An unknown phone finishes with result code 11 rather than RESULT_OK.
        assertEquals(11, shadowOf(confirm).getResultCode());
    }

    @Test
    public void wrongCodeShowsServerErrorAndResendWaitsForTimer() {
        ConfirmSmsActivity confirm = codeSentTo("79001112233");
        String first = StubServer.lastSmsCode("79001112233");
        // Picks whichever of two fixed codes differs from the issued one, so the entered code is
        // always wrong.
        type(confirm, first.equals("111111") ? "222222" : "111111");
        waitUntil(() -> "Wrong code (400)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());

        // Right after a code has been sent, resend stays disabled until its timer runs out.
        assertFalse(confirm.findViewById(R.id.activity_confirm_sms_send_again).isEnabled());
        // Advances the main looper by two minutes of virtual time, running the timer out without
        // real waiting.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(confirm.findViewById(R.id.activity_confirm_sms_send_again).isEnabled());
        confirm.findViewById(R.id.activity_confirm_sms_send_again).performClick();
        // Resend disables the button again once a new code has gone out.
        waitUntil(() -> !confirm.findViewById(R.id.activity_confirm_sms_send_again).isEnabled());
        // The stub issued a fresh code, different from the first.
        assertNotEquals(first, StubServer.lastSmsCode("79001112233"));
    }

    @Test
    public void resendIsPossibleAfterARotationOnceTheTimerRanOut() {
        startedWithClub(1);
        await(LoginService.getInstance().recoverAccountv6("79001112233"));
        ActivityController<ConfirmSmsActivity> controller = Robolectric.buildActivity(ConfirmSmsActivity.class,
                ConfirmSmsActivity.createIntent(RuntimeEnvironment.getApplication(), "+79001112233")).setup();
        // The timer runs out before the recreate, so the rebuilt activity must show resend enabled
        // instead of starting a new countdown.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        controller.recreate();
        assertTrue(controller.get().findViewById(R.id.activity_confirm_sms_send_again).isEnabled());
    }
}
