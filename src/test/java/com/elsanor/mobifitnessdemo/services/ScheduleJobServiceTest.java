/*
 * Checks the two paths that load the user's booked classes: the scheduled job, and the alarm that
 * hands the work to a service. isMyClassInDb reports whether the fixture class is stored and
 * marked as the user's. The job path must finish without asking to be rescheduled, plan the exact
 * reminder and queue the next job. The alarm path must wait while offline by enabling the
 * connectivity receiver, load once the device is online, and then disable that receiver again.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.receiver.NetworkConnectivityReceiver;
import com.elsanor.mobifitnessdemo.receiver.ScheduleReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.alarm;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.annaWithClassTomorrow;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.nextStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleJobServiceTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean isMyClassInDb(String id) {
        ScheduleItem item = DatabaseHelper.getInstance().getScheduleItemDao().queryForId(id);
        return item != null && item.isUserItem();
    }

    @Test
    public void jobLoadsMyClassesReplansRemindersAndTheNextJob() {
        String id = annaWithClassTomorrow("c1g");
        ScheduleJobService job = Robolectric.buildService(ScheduleJobService.class).create().get();
        // Returning true tells the scheduler that the work goes on after onStartJob returns, so
        // the test waits until the shadow records jobFinished.
        assertTrue(job.onStartJob(null));
        waitUntil(() -> shadowOf(job).getIsJobFinished() && alarm("ACTION_EXACT") != null);
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertTrue(isMyClassInDb(id));

        JobInfo next = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(ScheduleJobService.class.getName(), next.getService().getClassName());
        // The next run of the same job service is queued with a minimum delay of one hour, 3600000
        // ms.
        assertEquals(3600_000L, next.getMinLatencyMillis());
    }

    @Test
    public void alarmPathWaitsForTheNetworkThenLoads() {
        String id = annaWithClassTomorrow("c1g");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later, and a null active network
        // makes the device look offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        new ScheduleReceiver().onReceive(app(), new Intent(app(), ScheduleReceiver.class));
        // Robolectric only records the service start, so the next line builds and starts the
        // service by hand.
        assertEquals(ScheduleAndroidService.class.getName(), nextStartedService());
        ScheduleAndroidService service = Robolectric.buildService(ScheduleAndroidService.class).create().startCommand(0, 1).get();

        ComponentName receiver = new ComponentName(app(), NetworkConnectivityReceiver.class);
        // While offline, the service is expected to enable the connectivity receiver and leave the
        // class unloaded.
        waitUntil(() -> app().getPackageManager().getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertFalse(isMyClassInDb(id));

        shadowOf(cm).setActiveNetworkInfo(online);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(isMyClassInDb(id));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager().getComponentEnabledSetting(receiver));
    }
}
