/*
 * Tests the membership screen against the stub server's stored user records. The screen is opened
 * through open(), and each test reads the result back with status() and item(). The cases are:
 * freezing for a chosen number of days and lifting the freeze early, choosing the last day count
 * by flinging the list, activating a membership that is not active, and the bottom action that
 * offers renewal or opens the store.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.dialogs.FreezeDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServiceKitActivityTest extends MoneyFormsTestSupport {

    /**
     * Content loads asynchronously, so the activity is returned only once its title view exists.
     */
    static ServiceKitActivity open(String serviceId, boolean membership) {
        ServiceKitActivity activity = Robolectric.buildActivity(ServiceKitActivity.class,
                ServiceKitActivity.createIntent(RuntimeEnvironment.getApplication(), serviceId, membership)).setup().get();
        waitFor(() -> activity.findViewById(R.id.service_kit_title) != null);
        return activity;
    }

    private static String text(ServiceKitActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the "status" field of one of user u1's services as the stub server holds it, so it
     * works only for u1's services.
     */
    private static String status(String serviceId) {
        return item("u1", "services", serviceId).get("status").getAsString();
    }

    @Test
    public void membershipIsFrozenForTheChosenDaysAndUnfrozen() {
        logIn("1000001", "anna2018", 1);
        ServiceKitActivity activity = open("u1-s1", true);
        assertEquals("Unlimited, 12 months", text(activity, R.id.service_kit_title));
        activity.findViewById(R.id.freeze_action).performClick();
        // Idling lets the freeze dialog fragment get added and shown before it is looked up.
        idle(1000);
        FreezeDialogFragment dialog = (FreezeDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FreezeDialogFragment.class.getSimpleName());
        Adapter days = ((ListView) dialog.getDialog().findViewById(R.id.list)).getAdapter();
        // The largest day count sits at the second-to-last adapter position, not the last one.
        assertEquals("30", days.getItem(days.getCount() - 2)); // minimum 7 up to the 30 days left
        // Freezing without scrolling uses the first day count: 30 days left minus the minimum of 7
        // leaves 23 in balanceFrozen.
        dialog.getDialog().findViewById(R.id.freeze).performClick();
        waitFor(() -> "Frozen".equals(status("u1-s1")));
        assertEquals(23, item("u1", "services", "u1-s1").get("balanceFrozen").getAsInt());
        waitFor(() -> activity.findViewById(R.id.freeze_action) != null
                && activity.getString(R.string.membership_action_unfreeze).equals(text(activity, R.id.freeze_action)));
        assertTrue(text(activity, R.id.freeze_title).startsWith("Frozen until ")); // the day the freeze ends

        // lifting it before the minimum days asks first
        activity.findViewById(R.id.freeze_action).performClick();
        // The confirmation asked because the freeze has not lasted its minimum days is accepted
        // here.
        pressPositive();
        waitFor(() -> "Active".equals(status("u1-s1")));
        // Lifting the freeze early returns the whole count, so the balance goes from 23 back to
        // 30.
        assertEquals(30, item("u1", "services", "u1-s1").get("balanceFrozen").getAsInt());
    }

    @Test
    public void theLastDayCountIsPickedWhenTheListIsFlungToItsEnd() {
        logIn("1000001", "anna2018", 1);
        ServiceKitActivity activity = open("u1-s1", true);
        activity.findViewById(R.id.freeze_action).performClick();
        idle(1000);
        Dialog dialog = ((FreezeDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FreezeDialogFragment.class.getSimpleName())).getDialog();
        ((ListView) dialog.findViewById(R.id.list)).fling(10000); // to 30 of the 30 days left
        idle(3000);
        dialog.findViewById(R.id.freeze).performClick();
        waitFor(() -> "Frozen".equals(status("u1-s1")));
        // Flinging to the end chooses all 30 days, so 30 minus 30 leaves 0.
        assertEquals(0, item("u1", "services", "u1-s1").get("balanceFrozen").getAsInt());
    }

    @Test
    public void notActiveMembershipIsActivatedButCannotBeFrozen() {
        logIn("1000001", "anna2018", 1);
        ServiceKitActivity activity = open("u1-s3", true);
        // A membership that is not active cannot be frozen, so its freeze button is disabled.
        assertFalse(activity.findViewById(R.id.freeze_action).isEnabled());
        activity.findViewById(R.id.activate_action).performClick();
        waitFor(() -> "Active".equals(status("u1-s3")));
        waitFor(() -> shows(activity, R.string.service_is_activated));
        // Activation is confirmed three ways: the server status, the message shown and the second
        // subtitle becoming visible.
        waitFor(() -> activity.findViewById(R.id.service_kit_subtitle2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void prolongIsOfferedInTheLastWeekAndOpensTheRenewalRequest() {
        logIn("1000004", "maria2018", 2);
        // u4-s1 is in its last week, so the action offers renewal and opens RenewCardActivity.
        open("u4-s1", true).findViewById(R.id.service_kit_action).performClick();
        followStartedActivity(RenewCardActivity.class);
    }

    @Test
    public void noProlongMonthsBeforeTheEndAndBuyMoreOpensTheStore() {
        logIn("1000001", "anna2018", 1);
        // u1-s1 has months left, so no renewal action is shown at all.
        assertEquals(View.GONE, open("u1-s1", true).findViewById(R.id.service_kit_action).getVisibility());
        // u1-s2, opened as a non-membership service, uses the same action to open the store.
        open("u1-s2", false).findViewById(R.id.service_kit_action).performClick();
        followStartedActivity(ShoppingListActivity.class);
    }
}
