/*
 * Lists the salon staff of club 1, shows one member's details, and presses the booking button.
 * This leads to the salon booking form with that club and staff member already filled in.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import com.elsanor.mobifitnessdemo.LoggedInSession;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SalonStaffsActivityTest extends LoggedInSession {

    @Test
    public void staffDetailsBookWithThisStaff() {
        startLoggedIn();
        SalonStaffsActivity staffs = Robolectric.buildActivity(SalonStaffsActivity.class,
                SalonStaffsActivity.createBaseIntent(RuntimeEnvironment.getApplication(), "1")).setup().get();
        text(staffs, "Natalia Orlova");
        clickRow(staffs, "Irina Sokolova");
        // The details text belongs to the clicked staff member and is looked up on the same staff
        // activity.
        text(staffs, "Medical massage diploma, 8 years of practice.");
        // The booking button shows only once the details are in place, so its visibility is polled
        // before the click.
        settle(() -> staffs.findViewById(R.id.create_reserve).isShown());
        staffs.findViewById(R.id.create_reserve).performClick();

        SalonCreateReserveActivity form = followStartedActivity(SalonCreateReserveActivity.class);
        text(form, "FitDemo Central");
        text(form, "Irina Sokolova");
    }
}
