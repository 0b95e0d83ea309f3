package com.elsanor.mobifitnessdemo;

import android.app.AlarmManager;
import android.content.Context;

import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;

import org.joda.time.DateTimeZone;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/** Test support of the background jobs: a signed-in user with a class in My classes; device zone. */
public final class BackgroundJobFixtures {

    private BackgroundJobFixtures() {
    }

    /** Signs Anna in and adds the class of this club-1 timetable row (UTC+3) tomorrow to her classes; returns its id. */
    public static String annaWithClassTomorrow(String timetableRowId) {
        ServerApi.getInstance().login("79001112233", "anna2018").toBlocking().single();
        String id = timetableRowId + "-" + LocalDate.now(ZoneOffset.ofHours(3)).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        ServerApi.getInstance().addToUserSchedule(id).toBlocking().single();
        // the app's database helper (a static) outlives a test: start without the row
        DatabaseHelper.getInstance().getScheduleItemDao().deleteById(id);
        return id;
    }

    /** Sets the device's (and Joda's) default zone, as Android and TimeChangeReceiver would. */
    public static void setDeviceZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }

    /** The pending alarm whose broadcast action ends with this suffix (AlarmReceiver's ACTION_DAY, ACTION_EXACT), or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(String actionSuffix) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            String action = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent().getAction();
            if (action != null && action.endsWith(actionSuffix)) return alarm;
        }
        return null;
    }

    /** The next service the app started by its class (library intents without a component skipped), or null. */
    public static String nextStartedService() {
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null) return i.getComponent().getClassName();
        }
        return null;
    }

    /** Loads My classes of this week as the sync does (it re-plans the reminders too). */
    public static void syncMyClasses() {
        boolean[] done = {false};
        com.elsanor.mobifitnessdemo.api.services.ScheduleService.getInstance().checkUserScheduleUpdates().subscribe(o -> done[0] = true);
        AppTest.waitUntil(() -> done[0]);
    }
}
