/*
 * Covers the guest-visit history screen reached from a service kit. It checks that the
 * membership's named guests are listed, that a failed first load offers a working retry, and that
 * the page counter advances as pages are appended. The UI tests start from
 * ServiceKitActivityTest.open and follow the history activity that is started. The last test works
 * on GuestVisitDataModel directly, with no activity.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.GuestVisit;
import com.elsanor.mobifitnessdemo.mvp.view.model.GuestVisitDataModel;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

public class GuestVisitHistoryActivityTest extends MoneyFormsTestSupport {

    @Test
    public void guestVisitsOfTheMembershipAreListed() {
        logIn("1000001", "anna2018", 1);
        ServiceKitActivity kit = ServiceKitActivityTest.open("u1-s1", true);
        kit.findViewById(R.id.guest_visit_frame).performClick();
        GuestVisitHistoryActivity guests = followStartedActivity(GuestVisitHistoryActivity.class);
        // Rows are matched by the formatted guest-name template, so both names must be in the list
        // before the wait ends.
        waitFor(() -> findText(guests.findViewById(R.id.list), guests.getString(R.string.guest_name_template, "Olga Smirnova")) != null
                && findText(guests.findViewById(R.id.list), guests.getString(R.string.guest_name_template, "Petr Ivanov")) != null);
    }

    @Test
    public void aFailedFirstLoadCanBeRetried() {
        logIn("1000001", "anna2018", 1);
        ServiceKitActivity kit = ServiceKitActivityTest.open("u1-s1", true);
        // Made unreachable before the click so that the very first load fails.
        StubServer.setUnreachable(true);
        kit.findViewById(R.id.guest_visit_frame).performClick();
        GuestVisitHistoryActivity guests = followStartedActivity(GuestVisitHistoryActivity.class);
        View root = guests.getWindow().getDecorView();
        // The retry text must be both found and shown, not merely present in the view tree.
        waitFor(() -> findText(root, guests.getString(R.string.retry)) != null && findText(root, guests.getString(R.string.retry)).isShown());
        // Reachability is restored before the tap so that the retried load can succeed.
        StubServer.setUnreachable(false);
        findText(root, guests.getString(R.string.retry)).performClick();
        waitFor(() -> findText(guests.findViewById(R.id.list), guests.getString(R.string.guest_name_template, "Olga Smirnova")) != null);
    }

    @Test
    public void eachLoadedPageMovesTheNextPageOn() {
        List<GuestVisit> firstPage = new ArrayList<>();
        // Twenty visits by the same guest on consecutive days, newest first.
        for (int i = 0; i < 20; i++) {
            firstPage.add(new GuestVisit("v" + i, "g1", "Olga Smirnova", new DateTime(2018, 5, 21 - i, 10, 0)));
        }
        GuestVisitDataModel data = new GuestVisitDataModel(firstPage, false);
        // A first page built with the flag false counts as one page.
        assertEquals(1, data.getPageCount());
        // Appending a five-item slice with the flag true moves the count from 1 to 2.
        data.appendHistory(firstPage.subList(0, 5), true);
        assertEquals(2, data.getPageCount());
    }
}
