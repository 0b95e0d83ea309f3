package com.elsanor.mobifitnessdemo.activity.salons;

import com.elsanor.mobifitnessdemo.Issue13Session;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SalonCreateReserveActivityTest extends Issue13Session {

    /** Two services of one record go to the server back to back; overlapping starts would be refused. */
    @Test
    public void booksTwoServicesOfOneStaffBackToBack() {
        startLoggedIn();
        SalonCreateReserveActivity form = formWithRecord();
        form.findViewById(R.id.create_reserve).performClick();
        SalonMyRecordsActivity records = followStartedActivity(SalonMyRecordsActivity.class);
        text(records, "Classic massage, Sports massage");
        text(records, "Irina Sokolova");
        assertTrue(form.isFinishing());
    }

    @Test
    public void slotTakenMeanwhileKeepsTheForm() {
        startLoggedIn();
        SalonCreateReserveActivity first = formWithRecord();
        SalonCreateReserveActivity second = formWithRecord();
        first.findViewById(R.id.create_reserve).performClick();
        followStartedActivity(SalonMyRecordsActivity.class);

        second.findViewById(R.id.create_reserve).performClick();
        settle(() -> second.findViewById(R.id.create_reserve).isEnabled());
        assertFalse(second.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The salon form opened as the drawer opens it (no club: the default one), with one record made in the pickers. */
    private static SalonCreateReserveActivity formWithRecord() {
        SalonCreateReserveActivity form = Robolectric.buildActivity(SalonCreateReserveActivity.class,
                SalonCreateReserveActivity.getBasicIntent(RuntimeEnvironment.getApplication())).setup().get();
        text(form, "FitDemo Central");
        SalonSelectStaffActivity staff = open(form, R.id.select_staff_frame, SalonSelectStaffActivity.class);
        clickRow(staff, "Irina Sokolova");
        answer(form, staff);
        for (String service : new String[]{"Classic massage", "Sports massage"}) {
            SalonSelectServiceActivity services = open(form, R.id.select_service_frame, SalonSelectServiceActivity.class);
            clickRow(services, service);
            answer(form, services);
        }
        SalonSelectTimeActivity times = open(form, R.id.select_time_frame, SalonSelectTimeActivity.class);
        pickFirstSlot(times);
        answer(form, times);
        settle(() -> form.findViewById(R.id.create_reserve).isEnabled());
        return form;
    }
}
