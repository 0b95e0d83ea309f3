/*
 * Sends two system broadcasts through Robolectric and checks that the background work is planned
 * again after each. The zone test changes the JVM default zone, broadcasts the change and waits
 * for the ACTION_DAY alarm. It then checks Joda's default zone and the pending job with id 1, and
 * it restores the saved zone id in a finally block so later tests keep their zone. The boot test
 * first gets a real reminder planned, cancels every alarm and job, and then expects the boot
 * broadcast to plan the reminder, the ACTION_DAY alarm and job 1 again.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.Manifest;
import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.AppTest;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.alarm;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.annaWithClassTomorrow;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.setDeviceZone;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.syncMyClasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TimeChangeReceiverTest extends AppTest {

    @Test
    public void zoneChangeResetsJodaAndReplansSyncAndNotifications() {
        String zone = TimeZone.getDefault().getID();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Yekaterinburg"));
            Context app = RuntimeEnvironment.getApplication();
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            waitUntil(() -> alarm("ACTION_DAY") != null);
            // Joda caches its own default zone, so this passes only if the broadcast made Joda
            // take the new java.util default.
            assertEquals(DateTimeZone.forID("Asia/Yekaterinburg"), DateTimeZone.getDefault());
            assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1));
        } finally {
            setDeviceZone(zone);
        }
    }

    @Test
    public void bootReplansReminderDailySummaryAndSync() {
        annaWithClassTomorrow("c1g");
        syncMyClasses();
        waitUntil(() -> alarm("ACTION_EXACT") != null);
        // a restart drops every alarm and job
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(a.operation);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        assertNull(alarm("ACTION_EXACT"));

        // RECEIVE_BOOT_COMPLETED is passed as the receiver permission, so only a receiver that
        // holds it gets the intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), Manifest.permission.RECEIVE_BOOT_COMPLETED);
        waitUntil(() -> alarm("ACTION_EXACT") != null && alarm("ACTION_DAY") != null);
        assertNotNull(jobs.getPendingJob(1));
    }
}
