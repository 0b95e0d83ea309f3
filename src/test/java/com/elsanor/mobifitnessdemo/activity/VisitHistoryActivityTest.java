/*
 * Logs in, opens the service kit of membership u1-s1 and clicks its Sauna row. It then expects the
 * visit history to show Spa visits and no Hatha Yoga ones.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsanor.mobifitnessdemo.MoneyFormsTestSupport;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;

import static org.junit.Assert.assertNull;

public class VisitHistoryActivityTest extends MoneyFormsTestSupport {

    @Test
    public void serviceOfTheMembershipShowsItsOwnVisits() {
        logIn("1000001", "anna2018", 1);
        ServiceKitActivity kit = ServiceKitActivityTest.open("u1-s1", true);
        // The scroll sits inside the polled block because the row can only be bound once the kit's
        // data has loaded.
        waitFor(() -> {
            ((RecyclerView) kit.findViewById(R.id.list)).scrollToPosition(1);
            return findText(kit.findViewById(R.id.list), "Sauna") != null;
        });
        View sauna = findText(kit.findViewById(R.id.list), "Sauna");
        ((View) sauna.getParent()).performClick();
        VisitHistoryActivity history = followStartedActivity(VisitHistoryActivity.class);
        waitFor(() -> findText(history.findViewById(R.id.list), "Spa") != null);
        // A visit of another service must not appear in this service's history.
        assertNull(findText(history.findViewById(R.id.list), "Hatha Yoga"));
    }
}
