package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SuspendCardActivityTest extends MoneyFormsTestSupport {

    @Test
    public void suspensionRequestIsSentWithItsPeriod() {
        logIn("1000001", "anna2018", 1);
        SuspendCardActivity activity = RenewCardActivityTest.open(SuspendCardActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        waitFor(activity::isFinishing);
        JsonObject form = formsSent().get(0).getAsJsonObject();
        assertEquals("freeze", form.get("form").getAsString());
        assertTrue(form.getAsJsonObject("body").has("periodStart"));
        assertTrue(form.getAsJsonObject("body").has("periodEnd"));
    }
}
