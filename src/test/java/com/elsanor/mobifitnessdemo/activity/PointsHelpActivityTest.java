/*
 * Checks that the points help screen lists the server's earning rules in ascending point order,
 * reading the first rule at adapter position 1 and the last one at the final position.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.ANNA;
import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.logIn;
import static org.junit.Assert.assertEquals;

public class PointsHelpActivityTest extends AppTest {

    @Test
    public void listsTheServersRulesCheapestFirst() {
        logIn(ANNA, "anna2018");
        PointsHelpActivity a = Robolectric.buildActivity(PointsHelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PointsHelpActivity.class)).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // Rules arrive asynchronously; more than one row is needed because position 0 is not read
        // as a rule.
        waitUntil(() -> list.getAdapter().getCount() > 1);
        ListAdapter adapter = list.getAdapter();
        // getView is called on the adapter with no recycled view, so rows are inflated without a
        // layout pass of the list.
        View first = adapter.getView(1, null, list);
        View last = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals("10", ((TextView) first.findViewById(R.id.points)).getText().toString());
        // The last row carries the largest award, 500, against the 10 of the first, which shows
        // the ascending order.
        assertEquals("500", ((TextView) last.findViewById(R.id.points)).getText().toString());
        assertEquals("A friend joined with your promo code", ((TextView) last.findViewById(R.id.action)).getText().toString());
    }
}
