package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.LoyaltyTestHooks;

import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.ANNA;
import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PointsActivityTest extends AppTest {

    private static PointsActivity open() {
        PointsActivity activity = Robolectric.buildActivity(PointsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PointsActivity.class)).setup().get();
        waitUntil(() -> activity.findViewById(R.id.currentPoints).isShown());
        return activity;
    }

    private static String text(PointsActivity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    @Test
    public void showsBalanceAndStatusFromTheServer() {
        logIn(ANNA, "anna2018");
        PointsActivity a = open();
        assertEquals("350", text(a, R.id.currentPoints));
        assertEquals("1250", text(a, R.id.totalPoints));
        assertEquals("Silver", text(a, R.id.status));
        String next = text(a, R.id.pointsToNextStatus);
        assertTrue(next, next.contains("1750") && next.contains("Gold"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.exchangePointsButton).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.withdrawAllPointsButton).getVisibility());

        a.findViewById(R.id.historyButton).performClick();
        followStartedActivity(PointsHistoryActivity.class);
    }
}
