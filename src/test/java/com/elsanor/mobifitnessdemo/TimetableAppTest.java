package com.elsanor.mobifitnessdemo;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.SplashActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.view.model.CityClubAdapterItem;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Base of the clubs and timetable tests: the ways in from the app's start. */
public abstract class TimetableAppTest extends AppTest {

    /** Fresh install: the splash asks for a club, the user picks it and reaches the home screen. */
    protected static StartActivity startAtHome(long clubId) {
        Prefs.putBoolean(R.string.pref_loyalty_intro_activity_shown, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ClubsActivity clubs = followStartedActivity(ClubsActivity.class);
        ListView list = clubs.findViewById(R.id.listView);
        waitUntil(() -> positionOfClub(list, clubId) >= 0);
        clickItem(list, positionOfClub(list, clubId));
        return followStartedActivity(StartActivity.class);
    }

    /** A logged-in user starts the app: the splash goes straight to the home screen. */
    protected static StartActivity startLoggedIn(String phone, String password) {
        Prefs.putBoolean(R.string.pref_loyalty_intro_activity_shown, true);
        login(phone, password);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return followStartedActivity(StartActivity.class);
    }

    /** Id of a class of the stand-in's timetable: its template and the day, days ahead in the club's zone. */
    protected static String classId(String template, String clubZone, int daysAhead) {
        return template + "-" + LocalDate.now(ZoneOffset.of(clubZone)).plusDays(daysAhead).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** Id of the next class of the template from tomorrow on, on one of its ISO week days (1 = Monday). */
    protected static String nextClassId(String template, String clubZone, int... days) {
        for (int ahead = 1; ; ahead++) {
            int day = LocalDate.now(ZoneOffset.of(clubZone)).plusDays(ahead).getDayOfWeek().getValue();
            for (int d : days) if (d == day) return classId(template, clubZone, ahead);
        }
    }

    /** Like waitUntil, but lets the main looper's clock run, so view animations and delays finish. */
    protected static void waitWithClock(Callable<Boolean> condition) {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** Logs in through the app's login service (E2) as a seed user. */
    protected static void login(String phone, String password) {
        Boolean[] done = new Boolean[1];
        LoginService.getInstance().login(phone, password).subscribe(ok -> done[0] = ok, e -> done[0] = false);
        waitUntil(() -> done[0] != null);
        if (!done[0]) throw new AssertionError("login failed");
    }

    protected static int positionOfClub(ListView list, long clubId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            Club club = item instanceof CityClubAdapterItem ? ((CityClubAdapterItem) item).club : item instanceof Club ? (Club) item : null;
            if (club != null && club.getId() == clubId) return i;
        }
        return -1;
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
    }

    /** Clicks the nearest clickable view around the visible text. */
    protected static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.TextView) sb.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
