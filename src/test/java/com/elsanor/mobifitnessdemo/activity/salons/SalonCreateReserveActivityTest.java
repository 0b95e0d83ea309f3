/*
 * Covers the salon booking form. formWithRecord opens it for the default club and picks a staff
 * member, two services and the first free time through the picker screens. It also copies those
 * answers into the static field chosen. One test books and expects the records screen to list both
 * services. The other reserves chosen first through SalonRecordingService, so the form's own
 * request is refused. chosen is only set by formWithRecord, so that method must run before chosen
 * is read.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import com.elsanor.mobifitnessdemo.LoggedInSession;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.SalonRecordingService;
import com.elsanor.mobifitnessdemo.database.SalonRecordModel;
import com.elsanor.mobifitnessdemo.database.SalonRecordingsModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SalonCreateReserveActivityTest extends LoggedInSession {

    /** Two services of one record go to the server back to back; overlapping starts would be refused. */
    @Test
    public void booksTwoServicesOfOneStaffBackToBack() {
        startLoggedIn();
        SalonCreateReserveActivity form = formWithRecord();
        // Both services go to the server in a single booking, and the records screen lists them
        // together on one line with the staff name.
        form.findViewById(R.id.create_reserve).performClick();
        SalonMyRecordsActivity records = followStartedActivity(SalonMyRecordsActivity.class);
        text(records, "Classic massage, Sports massage");
        text(records, "Irina Sokolova");
        assertTrue(form.isFinishing());
    }

    @Test
    public void slotTakenMeanwhileKeepsTheForm() {
        startLoggedIn();
        SalonCreateReserveActivity form = formWithRecord();
        // A separate recordings model holding the same record takes the slot in the default club
        // before the form does.
        SalonRecordingsModel other = new SalonRecordingsModel();
        other.setClub(ClubService.getInstance().getDefaultClubFromCache());
        other.getRecords().add(chosen);
        // A one-element array, because the subscriber lambda cannot assign to a local boolean.
        boolean[] taken = new boolean[1];
        SalonRecordingService.getInstance().reserve(other).subscribe(ok -> taken[0] = ok);
        settle(() -> taken[0]);

        form.findViewById(R.id.create_reserve).performClick();
        // The refusal is reported by a toast, so the wait ends on the first toast shown.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));
        assertFalse(form.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The record made in the pickers, as they answered. */
    private static SalonRecordModel chosen;

    /** The salon form opened as the drawer opens it (no club: the default one), with one record made in the pickers. */
    private static SalonCreateReserveActivity formWithRecord() {
        SalonCreateReserveActivity form = Robolectric.buildActivity(SalonCreateReserveActivity.class,
                SalonCreateReserveActivity.getBasicIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Checks that the default club's name is on the form before any picker opens.
        text(form, "FitDemo Central");
        SalonSelectStaffActivity staff = open(form, R.id.select_staff_frame, SalonSelectStaffActivity.class);
        clickRow(staff, "Irina Sokolova");
        answer(form, staff);
        chosen = new SalonRecordModel();
        // The staff member is read back from the picker's result intent, the same intent answer
        // gave to the form.
        chosen.setStaff(SalonSelectStaffActivity.getStaffFromExtra(shadowOf(staff).getResultIntent()));
        // A service picker opens once per service, and each answer adds one service to both the
        // form and chosen.
        for (String service : new String[]{"Classic massage", "Sports massage"}) {
            SalonSelectServiceActivity services = open(form, R.id.select_service_frame, SalonSelectServiceActivity.class);
            clickRow(services, service);
            answer(form, services);
            chosen.getServices().add(SalonSelectServiceActivity.getDataFromExtra(shadowOf(services).getResultIntent()));
        }
        SalonSelectTimeActivity times = open(form, R.id.select_time_frame, SalonSelectTimeActivity.class);
        pickFirstSlot(times);
        answer(form, times);
        chosen.setDateTime(SalonSelectTimeActivity.getDateTimeFromExtra(shadowOf(times).getResultIntent()));
        // The button may become enabled only after the last answer is processed, so it is polled
        // instead of asserted once.
        settle(() -> form.findViewById(R.id.create_reserve).isEnabled());
        return form;
    }
}
