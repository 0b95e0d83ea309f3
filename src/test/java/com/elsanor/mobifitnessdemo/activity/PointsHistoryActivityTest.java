/*
 * Checks that the points history screen lists a logged-in customer's accruals and debits newest
 * first, by reading the adapter's items directly.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.PointsHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.ANNA;
import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.logIn;
import static org.junit.Assert.assertEquals;

public class PointsHistoryActivityTest extends AppTest {

    @Test
    public void listsAccrualsAndDebitsNewestFirst() {
        logIn(ANNA, "anna2018");
        PointsHistoryActivity a = Robolectric.buildActivity(PointsHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PointsHistoryActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // Four positions are awaited; entries are read at 1 for the newest and at 3 for the
        // oldest, so position 0 is not read as an entry.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        ListAdapter adapter = list.getAdapter();
        PointsHistory newest = (PointsHistory) adapter.getItem(1);
        assertEquals("Prize: Free personal training (club price)", newest.getComment());
        // This debit for a prize holds 900 in getCredits, a positive number even though points
        // were spent.
        assertEquals(900, newest.getCredits());
        assertEquals("Welcome bonus", ((PointsHistory) adapter.getItem(3)).getComment());
    }
}
