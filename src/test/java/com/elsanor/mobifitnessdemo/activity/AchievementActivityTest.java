/*
 * Tests of the achievement screen, each signed in as the seed user ANNA first. They type into the
 * screen's fields and check the derived values, the weight chart, and the loyalty credits earned
 * by reaching a target weight. The stored weights, Prefs and the account settings cache are shared
 * between tests, so the chart and achievement tests clear the Weight table first and then set what
 * they need.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.LoyaltyTestHooks;

import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.ANNA;
import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AchievementActivityTest extends AppTest {

    /**
     * One day in milliseconds, 86,400,000; the long suffix keeps the product out of int
     * arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Opens the screen as the drawer does and waits until both pages have the stored values. */
    private static ActivityController<AchievementActivity> open() {
        ActivityController<AchievementActivity> c = Robolectric.buildActivity(AchievementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AchievementActivity.class)).setup();
        // The height and age values come from the stored settings, so waiting until both are
        // filled puts the test's typing after that load.
        waitUntil(() -> c.get().findViewById(R.id.height) != null && c.get().findViewById(R.id.age) != null
                && ((TextView) c.get().findViewById(R.id.height)).length() > 0
                && ((TextView) c.get().findViewById(R.id.age)).length() > 0);
        return c;
    }

    /**
     * The tests assert derived fields right after this call, so the screen updates them as the
     * text changes.
     */
    private static void type(AchievementActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(AchievementActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void calculatorGivesBmiAndPulsePageGivesHeartRateZonesByAge() {
        logIn(ANNA, "anna2018");
        AchievementActivity a = open().get();
        type(a, R.id.height, "180");
        type(a, R.id.weight, "81");
        // BMI is weight over height squared in metres: 81 / (1.80 × 1.80) = 81 / 3.24 = 25.00,
        // shown with two decimals.
        assertEquals("25.00", text(a, R.id.bmi));
        type(a, R.id.age, "30");
        assertEquals("149", text(a, R.id.cardioPulse));
        assertEquals("131", text(a, R.id.fatBurningPulse));

        a.findViewById(R.id.helpButton1).performClick();
        ListView help = followStartedActivity(BmiHelpActivity.class).findViewById(R.id.listView);
        assertTrue(help.getAdapter().getCount() > 1);
    }

    @Test
    public void weightChartDrawsTheRecordedWeightsAndTheTarget() {
        logIn(ANNA, "anna2018");
        // With the table empty, the chart's only recorded weight is the one typed below.
        DatabaseHelper.getInstance().clear(Weight.class);
        ActivityController<AchievementActivity> c = open();
        type(c.get(), R.id.desiredWeight, "75");
        type(c.get(), R.id.weight, "80");
        c.get().findViewById(R.id.chartButton).performClick();
        // Pausing the screen is what leads to the typed weight being saved. Waiting for 80 in the
        // cached settings makes the chart read after that save.
        c.pause();
        waitUntil(() -> AccountSettingsService.getInstance().getSettingsFromCache().getWeight() == 80f);

        LineChart chart = followStartedActivity(WeightChartActivity.class).findViewById(R.id.chart);
        waitUntil(() -> chart.getData() != null);
        LineData data = chart.getData();
        // The chart has 91 positions, 0 to 90. Data set 0 carries the target, checked at the last
        // position; data set 1 carries the recorded weights, here the single 80 at position 0.
        assertEquals(91, data.getXValCount());
        assertEquals(75f, data.getDataSets().get(0).getEntries().get(90).getVal(), 0f);
        List<Entry> weights = data.getDataSets().get(1).getEntries();
        assertEquals(1, weights.size());
        assertEquals(80f, weights.get(0).getVal(), 0f);
        assertEquals(0, weights.get(0).getXIndex());
    }

    @Test
    public void reachingTheTargetWeightEarnsTheAchievementPoints() {
        logIn(ANNA, "anna2018");
        DatabaseHelper.getInstance().clear(Weight.class);
        // yesterday: 80 kg entered with a target of 75
        AccountSettingsService.getInstance().setWeight(80f, 75f);
        waitUntil(() -> AccountSettingsService.getInstance().getSettingsFromCache().getDesiredWeight() == 75f);
        long yesterday = TimeUtils.getTodayStart() - DAY;
        // Clears again so that only yesterday's 80 kg row remains, whatever the settings call
        // stored.
        DatabaseHelper.getInstance().clear(Weight.class);
        DatabaseHelper.getInstance().getWeightDao().create(new Weight(yesterday, 80f));
        // Dates the target to yesterday, the same day as the 80 kg entry.
        Prefs.putLong(R.string.pref_desired_weight_set_date, yesterday);

        ActivityController<AchievementActivity> c = open();
        // A comma decimal: 74.5 is below the target of 75, and the pause that follows hands it to
        // the screen's save.
        type(c.get(), R.id.weight, "74,5");
        c.pause();
        waitUntil(() -> LoyaltyTestHooks.historyCodes(ANNA).endsWith("achievement"));
        assertEquals(450, LoyaltyTestHooks.credits(ANNA));

        // The pending-send flag is cleared once the achievement has been sent, after the credits
        // are already on the server.
        waitUntil(() -> !Prefs.getBoolean(R.string.pref_need_to_send_weight_achievement));
    }
}
