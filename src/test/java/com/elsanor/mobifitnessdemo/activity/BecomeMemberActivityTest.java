/*
 * Checks that a guest's membership request reaches the stub server. The test seeds franchise and
 * club data, builds the activity through a controller, fills the name, phone and rules checkbox,
 * presses the send menu item, and inspects the body of the first recorded form.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BecomeMemberActivityTest extends MoneyFormsTestSupport {

    @Test
    public void guestsMembershipRequestIsSent() {
        loadFranchiseAndClubs();
        ActivityController<BecomeMemberActivity> controller = Robolectric.buildActivity(BecomeMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BecomeMemberActivity.class)).setup();
        BecomeMemberActivity activity = controller.get();
        // Lets the activity's startup work run before the form is filled.
        idle(1000);
        ((EditText) activity.findViewById(R.id.name)).setText("Oleg Popov");
        ((PatternedEditText) activity.findViewById(R.id.phone)).setRealText("9001234567", false);
        ((CheckBox) activity.findViewById(R.id.acceptRulesCheckbox)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        // Sending happens off the test thread, so waitFor polls until exactly one form has been
        // recorded.
        waitFor(() -> formsSent().size() == 1);
        JsonObject body = formsSent().get(0).getAsJsonObject().getAsJsonObject("body");
        assertEquals("Oleg Popov", body.get("name").getAsString());
        // The ten digits given to the patterned phone field arrive with a leading 7: 9001234567
        // becomes 79001234567.
        assertEquals("79001234567", body.get("phone").getAsString());
        // Takes the activity through the rest of its lifecycle so it is torn down before the next
        // test.
        controller.pause().stop().destroy();
    }
}
