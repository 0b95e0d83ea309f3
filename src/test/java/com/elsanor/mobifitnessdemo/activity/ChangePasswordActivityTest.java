/*
 * Tests the change-password screen against the stub account. enter fills the old, new and
 * confirmation fields and taps commit. A wrong old password must produce the server's error toast
 * and leave the screen open. The right one must finish the screen with RESULT_OK and make the new
 * password valid for login.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.AccountTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChangePasswordActivityTest extends AccountTestSupport {

    private static void enter(ChangePasswordActivity change, String old, String now, String confirm) {
        ((EditText) change.findViewById(R.id.change_pass_old)).setText(old);
        ((EditText) change.findViewById(R.id.change_pass_new)).setText(now);
        ((EditText) change.findViewById(R.id.change_pass_confirm)).setText(confirm);
        change.findViewById(R.id.change_pass_action_commit).performClick();
    }

    @Test
    public void changedPasswordLogsIn() {
        // Starts logged in with ivan2018, which the second attempt supplies as the old password.
        loggedIn(2, "ivan@example.com", "ivan2018");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)).setup().get();
        enter(change, "wrong", "newpass1", "newpass1");
        // The toast carries the server's message with its code in brackets; the wait ends only on
        // this exact text.
        waitUntil(() -> "Incorrect password (1008)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        enter(change, "ivan2018", "newpass1", "newpass1");
        // The screen finishes only after the server accepted the change, so the test polls instead
        // of checking once.
        waitUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // A direct API login with newpass1 shows that the server stored the change, not just that
        // the screen closed.
        assertTrue(await(ServerApi.getInstance().login("ivan@example.com", "newpass1")));
    }
}
