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

import org.robolectric.Robolectric;



import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test support of the home and information jobs: the way from the launcher to the home screen. */
public abstract class HomeScreenAppTest extends AppTest {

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
