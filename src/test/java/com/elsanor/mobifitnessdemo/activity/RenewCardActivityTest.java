/*
 * Checks the card renewal form: sending it posts a "prolongate" form with the card and the club
 * id, and a blank name is refused with nothing sent. open works for any BaseCardActionActivity and
 * returns once the card field shows the logged-in customer's card 1000001.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RenewCardActivityTest extends MoneyFormsTestSupport {

    static <T extends BaseCardActionActivity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        // The card field is filled asynchronously, so open waits for it instead of reading it at
        // once.
        waitFor(() -> "1000001".equals(((EditText) activity.findViewById(R.id.card)).getText().toString()));
        return activity;
    }

    @Test
    public void renewalRequestIsSentWithTheCardAndName() {
        logIn("1000001", "anna2018", 1);
        RenewCardActivity activity = open(RenewCardActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        waitFor(activity::isFinishing);
        // Index 0 is the single form this test sends.
        JsonObject form = formsSent().get(0).getAsJsonObject();
        assertEquals("prolongate", form.get("form").getAsString());
        assertEquals("1000001", form.getAsJsonObject("body").get("card").getAsString());
        assertEquals(1, form.getAsJsonObject("body").get("clubId").getAsLong());
    }

    @Test
    public void emptyNameIsRefused() {
        logIn("1000001", "anna2018", 1);
        RenewCardActivity activity = open(RenewCardActivity.class);
        ((EditText) activity.findViewById(R.id.userName)).setText(" ");
        // A name of one space counts as empty, so this send must be refused.
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // Idling a second gives any send time to happen before the test asserts that none did.
        idle(1000);
        assertEquals(activity.getString(R.string.your_name_is_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, formsSent().size());
    }
}
