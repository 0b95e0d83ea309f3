/*
 * Covers exact class reminders and the daily summary alarm, which the notification service
 * schedules and the receiver handles. Tests change the device zone and may fix Joda's clock, and
 * the @After step restores both so later tests see the real time and zone. A typical test seeds a
 * class or personal session and syncs. It then reads the scheduled alarm from the shadow alarm
 * manager and delivers the alarm's saved intent to a new receiver by hand. Finally it inspects the
 * single notification posted and the activity a tap on it would open.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.alarm;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.annaWithClassTomorrow;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.setDeviceZone;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.syncMyClasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmReceiverTest extends AppTest {

    private String zone;

    @Before
    public void rememberZone() {
        // The default zone ID is saved before any test changes it, so it can be put back
        // afterwards.
        zone = TimeZone.getDefault().getID();
    }

    @After
    public void restoreClockAndZone() {
        // Undoes any setCurrentMillisFixed, returning Joda time to the system clock.
        DateTimeUtils.setCurrentMillisSystem();
        setDeviceZone(zone);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void sync() {
        syncMyClasses();
        // Scheduling happens asynchronously after the sync, so this waits until an exact alarm
        // exists.
        waitUntil(() -> alarm("ACTION_EXACT") != null);
    }

    /** The alarm goes off: the receiver gets its broadcast. */
    private static Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // onReceive is called directly with the intent the alarm's PendingIntent holds. The method
        // then waits for exactly one notification, so earlier notifications in the same test would
        // break the count.
        new AlarmReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent tapTarget(PendingIntent intent) {
        // A PendingIntent can hold a whole back stack of intents, and the last one is the screen a
        // tap opens.
        Intent[] stack = shadowOf(intent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void reminderAlarmRemindsAnHourBeforeTheClassAndOpensIt() {
        setDeviceZone("Europe/Moscow");
        String id = annaWithClassTomorrow("c1g");
        sync();
        ShadowAlarmManager.ScheduledAlarm reminder = alarm("ACTION_EXACT");
        // The class starts tomorrow at 20:30 at UTC+3, which is 17:30 UTC, so the reminder is due
        // one hour earlier, at 16:30 UTC.
        long classStart = OffsetDateTime.of(LocalDate.now(ZoneOffset.ofHours(3)).plusDays(1), LocalTime.of(20, 30), ZoneOffset.ofHours(3)).toInstant().toEpochMilli();
        assertEquals(classStart - 3600_000L, reminder.triggerAtTime);

        // Joda's clock is fixed at the trigger time so the receiver sees the moment the alarm
        // fired.
        DateTimeUtils.setCurrentMillisFixed(reminder.triggerAtTime);
        Notification shown = fire(reminder);
        String workout = DatabaseHelper.getInstance().getScheduleItemDao().queryForId(id).getWorkoutName();
        assertTrue(shadowOf(shown).getContentTitle().toString().startsWith(workout));
        Intent target = tapTarget(shown.contentIntent);
        assertEquals(ScheduleItemActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(id, target.getStringExtra("EXTRA_ID"));

        // With the before-workout preference at 0, rescheduling leaves no exact alarm, as the wait
        // below checks.
        Prefs.putInt(R.string.pref_notification_before_workout, 0);
        NotificationService.Companion.getInstance().manageAllNotifications(app());
        waitUntil(() -> alarm("ACTION_EXACT") == null);
    }

    @Test
    public void bookingOpensAlarmIsFollowedByTheClassReminderOnAPhoneBehindTheClub() {
        // A UTC phone is three hours behind the UTC+3 club.
        setDeviceZone("UTC");
        annaWithClassTomorrow("c1g");
        Object[] loaded = {null, null};
        FranchiseSettingsService.getInstance().getFranchiseSettings().subscribe(f -> loaded[0] = f);
        ClubService.getInstance().getClubs().subscribe(list -> loaded[1] = list);
        waitUntil(() -> loaded[0] != null && loaded[1] != null);
        sync();
        long classReminder = alarm("ACTION_EXACT").triggerAtTime;

        // booking of next week's 19:00 class opens tomorrow, before tomorrow's 20:30 class is reminded
        String later = "c1e-" + LocalDate.now(ZoneOffset.ofHours(3)).plusDays(8).format(DateTimeFormatter.BASIC_ISO_DATE);
        ScheduleItem[] item = {null};
        ScheduleService.getInstance().getItem(later, 1L).subscribe(i -> item[0] = i);
        waitUntil(() -> item[0] != null);
        item[0].setNotifyPreEntryStarted(true);
        ScheduleService.getInstance().saveItem(item[0]);
        // Saving the item with the booking flag reschedules. alarm returns a single exact alarm,
        // so the wait passes once the earlier booking-opens alarm has replaced the class reminder.
        waitUntil(() -> alarm("ACTION_EXACT").triggerAtTime < classReminder);

        DateTimeUtils.setCurrentMillisFixed(alarm("ACTION_EXACT").triggerAtTime);
        fire(alarm("ACTION_EXACT"));
        // After the booking alarm fires, the exact alarm is set again for the class reminder, at
        // exactly the time it had before.
        waitUntil(() -> alarm("ACTION_EXACT").triggerAtTime == classReminder);
    }

    @Test
    public void personalSessionSoonerThanTheIntervalSetsNoAlarmInThePast() {
        setDeviceZone("Europe/Moscow");
        List<?>[] clubs = {null};
        ClubService.getInstance().getClubs().subscribe(list -> clubs[0] = list);
        waitUntil(() -> clubs[0] != null);
        Prefs.putInt(R.string.pref_notification_before_workout, 3); // 30 minutes
        List<PersonalScheduleItem> sessions = new java.util.ArrayList<>();
        for (int minutes : new int[]{20, 120}) { // stored as the club's wall clock (UTC+3) read as UTC
            // withZoneRetainFields keeps the Moscow wall-clock fields and labels them UTC, so
            // 10:20 in Moscow is stored as 10:20 UTC.
            long date = DateTime.now().plusMinutes(minutes).withZoneRetainFields(DateTimeZone.UTC).getMillis();
            sessions.add(new PersonalScheduleItem(date, "Ivan", DatabaseHelper.getInstance().getClubDao().queryForId(1L)));
        }
        DatabaseHelper.getInstance().getPersonalScheduleDao().create(sessions);
        NotificationService.Companion.getInstance().scheduleReminderNotifications(app());
        waitUntil(() -> alarm("ACTION_EXACT") != null);
        // A 30-minute reminder for the session 20 minutes away would be due 10 minutes ago, so the
        // exact alarm must still lie in the future.
        assertTrue(alarm("ACTION_EXACT").triggerAtTime > System.currentTimeMillis());
        DatabaseHelper.getInstance().getPersonalScheduleDao().delete(sessions); // the database outlives the test
    }

    @Test
    public void dailySummaryListsTomorrowsClassesInClubTime() {
        setDeviceZone("UTC");
        annaWithClassTomorrow("c1g");
        List<?>[] clubs = {null};
        ClubService.getInstance().getClubs().subscribe(list -> clubs[0] = list);
        waitUntil(() -> clubs[0] != null);
        // Club 1 is saved as the default club before syncing.
        ClubService.getInstance().saveDefaultClubInfoLocally(1L, false);
        sync();

        Notification shown = fire(alarm("ACTION_DAY"));
        assertEquals(app().getString(R.string.notification_tomorrow_classes_title), shadowOf(shown).getContentTitle().toString());
        // The class at 20:30 club time reads 17:30 on this UTC phone, so finding "8:30", which
        // "20:30" contains, shows the summary uses club time.
        assertTrue(shadowOf(shown).getContentText().toString().contains("8:30"));
        assertEquals(ScheduleActivity.class.getName(), tapTarget(shown.contentIntent).getComponent().getClassName());
        // After firing, the daily alarm is armed again for a future time.
        assertTrue(alarm("ACTION_DAY").triggerAtTime > System.currentTimeMillis());
    }
}
