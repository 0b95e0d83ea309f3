/*
 * Opens the salon records screen for club 1 as a logged-in user and checks that both listed
 * records show. It cancels one booking through its confirmation dialog. A second test checks that
 * the lists are shown again after the activity is recreated.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.v7.app.AlertDialog;

import com.elsanor.mobifitnessdemo.LoggedInSession;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SalonMyRecordsActivityTest extends LoggedInSession {

    @Test
    public void showsUpcomingAndHistoryAndCancelsABooking() {
        startLoggedIn();
        SalonMyRecordsActivity records = Robolectric.buildActivity(SalonMyRecordsActivity.class,
                SalonMyRecordsActivity.getIntent(RuntimeEnvironment.getApplication(), "1")).setup().get();
        text(records, "Manicure");
        text(records, "Sports massage");

        records.findViewById(R.id.button_delete).performClick();
        // The confirmation dialog appears after the click is handled, so the test waits for it
        // before pressing its positive button.
        settle(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cancellation counts as done once the delete button is gone or hidden; either state ends
        // the wait.
        settle(() -> records.findViewById(R.id.button_delete) == null || !records.findViewById(R.id.button_delete).isShown());
    }

    @Test
    public void listsStayAfterARotation() {
        startLoggedIn();
        ActivityController<SalonMyRecordsActivity> controller = Robolectric.buildActivity(SalonMyRecordsActivity.class,
                SalonMyRecordsActivity.getIntent(RuntimeEnvironment.getApplication(), "1")).setup();
        text(controller.get(), "Manicure");
        // recreate destroys and rebuilds the activity, so get is called again to reach the new
        // instance.
        controller.recreate();
        text(controller.get(), "Manicure");
    }
}
