/*
 * Covers the loyalty points screen: the balance, total and status from the server, the buttons
 * that open the history, help, prize and earning screens, the withdraw-all action, the saving mode
 * without statuses, and reaching the top status. Tests change the loyalty setup through
 * LoyaltyTestHooks before logIn and open, so the screen reads that setup on its first load.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.LoyaltyTestHooks;

import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.ANNA;
import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsActivityTest extends AppTest {

    private static PointsActivity open() {
        PointsActivity activity = Robolectric.buildActivity(PointsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PointsActivity.class)).setup().get();
        // Returns once the current points view is shown, which marks the loaded server data.
        waitUntil(() -> activity.findViewById(R.id.currentPoints).isShown());
        return activity;
    }

    private static String text(PointsActivity a, int id) {
        // String.valueOf turns the CharSequence into a String; a null text becomes the text "null"
        // rather than a null reference.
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
        // The next-status line must name both 1750 and Gold; 1750 is the gap from the total of
        // 1250 to Gold's 3000, as the last test shows. The message argument prints the full text
        // on failure.
        assertTrue(next, next.contains("1750") && next.contains("Gold"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.exchangePointsButton).getVisibility());
        // With prizes on, exchange is shown and withdraw-all is hidden; the withdrawal test turns
        // prizes off to get the reverse.
        assertEquals(View.GONE, a.findViewById(R.id.withdrawAllPointsButton).getVisibility());

        int[] buttons = {R.id.historyButton, R.id.pointsInfoButton, R.id.exchangePointsButton, R.id.getPointsButton};
        Class<?>[] screens = {PointsHistoryActivity.class, PointsHelpActivity.class, PrizesActivity.class, GetPointsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // Idling the main looper lets work posted by the click run before the next started
            // intent is read.
            ShadowLooper.idleMainLooper();
            // Each click's intent is taken off the queue in turn, which keeps the four checks
            // paired by index with screens.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void withdrawAllSendsTheChangeFormAndEmptiesTheBalance() {
        // With the prizes operation off, the withdraw-all button is shown in place of exchange.
        LoyaltyTestHooks.setOperation("prizes", false);
        logIn(ANNA, "anna2018");
        PointsActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.exchangePointsButton).getVisibility());

        a.findViewById(R.id.withdrawAllPointsButton).performClick();
        waitUntil(() -> "0".equals(text(a, R.id.currentPoints)));
        // The server balance reaches 0, and the history codes end with "out", the entry the
        // withdrawal adds.
        assertEquals(0, LoyaltyTestHooks.credits(ANNA));
        assertTrue(LoyaltyTestHooks.historyCodes(ANNA).endsWith("out"));
    }

    @Test
    public void savingModeWithoutStatusesShowsTheLoyaltyTextAndNoExchangeOrWithdrawal() {
        // Mode 1 with prizes and statuses turned off is the plain saving setup this test expects.
        LoyaltyTestHooks.setLoyaltyMode(1);
        LoyaltyTestHooks.setOperation("prizes", false);
        LoyaltyTestHooks.setOperation("statuses", false);
        logIn(ANNA, "anna2018");
        PointsActivity a = open();
        assertEquals("Collect points for visits and activity and exchange them for prizes.", text(a, R.id.loyaltySavingMode));
        assertTrue(a.findViewById(R.id.loyaltySavingMode).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.exchangePointsButton).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.withdrawAllPointsButton).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.statusesFrame).getVisibility());
        assertTrue(text(a, R.id.simpleUserName).contains("Anna"));
    }

    @Test
    public void reachingTheTopThresholdGivesTheTopStatusAndNoNextOne() {
        // Adding 1750 visit points lifts the total from 1250 to 3000, the amount the first test's
        // next-status line asked for, so Gold is reached and the next-status text is empty.
        LoyaltyTestHooks.addVisitPoints(ANNA, 1750);
        logIn(ANNA, "anna2018");
        PointsActivity a = open();
        assertEquals("3000", text(a, R.id.totalPoints));
        assertEquals("Gold", text(a, R.id.status));
        assertEquals("", text(a, R.id.pointsToNextStatus));
    }
}
