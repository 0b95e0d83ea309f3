package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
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
    public void phoneGetsPasswordBySmsOnceInThreeMinutes() {
        startedWithClub(2);
        RestorePasswordActivity restore = Robolectric.buildActivity(RestorePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RestorePasswordActivity.class)).setup().get();
        ((EditText) restore.findViewById(R.id.phone)).setText("9004445566");
        restore.findViewById(R.id.restorePasswordButton).performClick();
        waitUntil(() -> StubServer.lastSms("79004445566") != null
                && restore.getSupportFragmentManager().getFragments().size() > 0);
        assertTrue(StubServer.lastSms("79004445566").contains("ivan2018"));

        StubServer.reset();
        restore.findViewById(R.id.restorePasswordButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1"));
        assertNull(StubServer.lastSms("79004445566"));
    }
}
