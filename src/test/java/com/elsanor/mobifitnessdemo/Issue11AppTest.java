package com.elsanor.mobifitnessdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.LoyaltyIntroActivity;
import com.elsanor.mobifitnessdemo.activity.SplashActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test support of the home and information jobs (issue 11): the way from the launcher to the home screen. */
public abstract class Issue11AppTest extends AppTest {

    /**
     * Static state outlives a test in the shared sandbox, unlike in a new app process: the screens
     * stay registered on EventBus's default bus (and would answer the next test's events), and
     * Prefs keeps its colours, so that Prefs.init of the next application skips storing the default
     * ones and reads none back. Each test starts from both as a new process has them.
     */
    @Before
    public void startAsNewProcess() throws Exception {
        resetStatic(EventBus.class, "defaultInstance");
        if (Prefs.getColorSettings() == null) Prefs.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void endAsProcess() throws Exception {
        resetStatic(EventBus.class, "defaultInstance");
        resetStatic(Prefs.class, "colorSettings");
    }

    private static void resetStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Launcher → club choice (first club, FitDemo Central) → loyalty intro → home. */
    protected static StartActivity reachHome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ClubsActivity clubs = followStartedActivity(ClubsActivity.class);
        ListView list = clubs.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(list).performItemClick(1);
        followStartedActivity(LoyaltyIntroActivity.class).findViewById(R.id.nextButton).performClick();
        return followStartedActivity(StartActivity.class);
    }

    /** Logs in on the app's session the way the login screens do, then re-reads the account. */
    protected static void logIn(String login, String password) {
        boolean[] done = new boolean[1];
        LoginService.getInstance().login(login, password)
                .flatMap(ok -> AccountSettingsService.getInstance().getAccountSettings())
                .subscribe(settings -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    /** Clicks the drawer row (or any view) showing this text. */
    protected static void clickText(android.app.Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    protected static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
