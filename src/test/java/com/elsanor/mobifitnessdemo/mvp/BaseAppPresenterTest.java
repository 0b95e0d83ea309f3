/*
 * Checks point awards against the stub loyalty server from the app's side. The cases are a
 * daily-use streak, the bonuses switch, a VK post, a Foursquare check-in, points added on the
 * server, and status correction. Each test logs a user in and seeds preferences or server state
 * through the test hooks. It then opens a screen that triggers the award and polls the server's
 * history codes or credits until the award appears. The streak lives in two preferences, the last
 * day and the day counter, which usedTheApp writes directly.
 */
package com.elsanor.mobifitnessdemo.mvp;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.api.services.FoursquareService;
import com.elsanor.mobifitnessdemo.fragment.FoursquareFragment;
import com.elsanor.mobifitnessdemo.logic.ShareLogic;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.LoyaltyTestHooks;

import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.ANNA;
import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.logIn;
import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Point awards (job 68): regular use, sharing, check-in, the bonuses switch, points added on the server. */
public class BaseAppPresenterTest extends AppTest {

    /**
     * One day in milliseconds; subtracting it ignores daylight-saving shifts.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The app was last used daysAgo days ago, after counting days in a row. */
    private static void usedTheApp(int daysAgo, int daysInARow) {
        // The day is formatted as yyyy-MM-dd in the default locale and zone, so daysAgo 1 gives
        // yesterday's date; the counter is stored exactly as passed.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() - daysAgo * DAY));
        Prefs.putString(R.string.pref_app_usage_last_day, day);
        Prefs.putInt(R.string.pref_app_usage_counter, daysInARow);
    }

    private static ActivityController<PointsActivity> openPoints() {
        // setup runs the whole create-to-resume lifecycle. The wait for the current-points view
        // means the screen's data has loaded. The controller is returned so a test can pause and
        // resume the screen later.
        ActivityController<PointsActivity> c = Robolectric.buildActivity(PointsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PointsActivity.class)).setup();
        waitUntil(() -> c.get().findViewById(R.id.currentPoints).isShown());
        return c;
    }

    private static void waitForSnackbar(Activity a, String title) {
        // Searches the entire content view tree for the text, so a snackbar shown anywhere on the
        // screen counts.
        waitUntil(() -> showsText(a.findViewById(android.R.id.content), title));
    }

    @Test
    public void theFifthDayOfUseInARowEarnsLoyaltyPoints() {
        logIn(ANNA, "anna2018");
        // Last use yesterday after four days in a row makes today the fifth day, which earns the
        // award and resets the counter to 1.
        usedTheApp(1, 4);
        PointsActivity a = openPoints().get();
        waitUntil(() -> LoyaltyTestHooks.historyCodes(ANNA).endsWith("loyalty"));
        // the rule's help comes first as the achievement, the points follow
        waitForSnackbar(a, "Open the app every day for 5 days.");
        assertEquals(1, Prefs.getInt(R.string.pref_app_usage_counter));
    }

    @Test
    public void aMissedDayStartsTheCountAgain() {
        logIn(ANNA, "anna2018");
        // Last use two days ago breaks the streak, so the counter restarts at 1 and no loyalty
        // entry is added.
        usedTheApp(2, 4);
        openPoints();
        assertEquals(1, Prefs.getInt(R.string.pref_app_usage_counter));
        assertFalse(LoyaltyTestHooks.historyCodes(ANNA).contains("loyalty"));
    }

    @Test
    public void noPointsAreAskedForWhileTheFranchiseHasBonusesOff() {
        LoyaltyTestHooks.setOperation("bonuses", false);
        logIn(ANNA, "anna2018");
        // switched on again on the server; the app keeps the settings it loaded
        LoyaltyTestHooks.setOperation("bonuses", true);
        usedTheApp(1, 4);
        openPoints();
        // With bonuses off in the settings loaded at login, the streak still advances to 5 but no
        // award is requested.
        assertEquals(5, Prefs.getInt(R.string.pref_app_usage_counter));
        assertFalse(LoyaltyTestHooks.historyCodes(ANNA).contains("loyalty"));
    }

    @Test
    public void aVkPostFromTheHomeScreenEarnsSharingPoints() {
        logIn(ANNA, "anna2018");
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)).setup().get();
        // The VK share screen is started for result. The fake result below carries the points
        // flag, which makes the presenter request the sharing award.
        ShareLogic.shareVk(start, new Bundle());
        Intent vk = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(vk, Activity.RESULT_OK, new Intent().putExtra("RESULT_SHOULD_GIVE_POINTS", true));
        waitUntil(() -> LoyaltyTestHooks.historyCodes(ANNA).endsWith("vk_post"));
        assertEquals(380, LoyaltyTestHooks.credits(ANNA));
    }

    @Test
    public void aFoursquareCheckInAtTheClubEarnsCheckInPoints() {
        logIn(ANNA, "anna2018");
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)).setup().get();
        // Setting the token directly skips the Foursquare login, and the presenter is then driven
        // with a fixed location instead of GPS.
        FoursquareService.getInstance().setToken("anna-foursquare-token");
        Location atTheClub = new Location("gps");
        atTheClub.setLatitude(55.764);
        atTheClub.setLongitude(37.606);
        // The fragment is looked up by tag on the home activity after setup, so it must already
        // have been added by then.
        FoursquareFragment foursquare = (FoursquareFragment) start.getSupportFragmentManager().findFragmentByTag("FoursquareFragment");
        foursquare.getPresenter().startCheckIn(atTheClub, "Training at FitDemo");
        waitUntil(() -> LoyaltyTestHooks.historyCodes(ANNA).endsWith("checkin"));
        assertEquals(370, LoyaltyTestHooks.credits(ANNA));
    }

    @Test
    public void pointsAddedOnTheServerAreAnnouncedOnTheNextLoad() {
        logIn(ANNA, "anna2018");
        ActivityController<PointsActivity> c = openPoints();
        LoyaltyTestHooks.addVisitPoints(ANNA, 10);
        // Pausing and resuming reloads the points, and the snackbar reports the 10 points added on
        // the server since the last load.
        c.pause().resume();
        waitForSnackbar(c.get(), "You got 10 points!");
    }

    @Test
    public void theStatusComputedFromTheTotalIsReportedWhenTheServerHasAnother() {
        // The server starts with a bronze status. The test passes once the app has sent silver,
        // the status it derives from the total after login.
        LoyaltyTestHooks.setStatusId(ANNA, "bronze");
        logIn(ANNA, "anna2018");
        waitUntil(() -> "silver".equals(LoyaltyTestHooks.statusId(ANNA)));
    }
}
