package com.elsanor.mobifitnessdemo.receiver;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.AppTest;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.alarm;
import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.setDeviceZone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class TimeChangeReceiverTest extends AppTest {

    @Test
    public void zoneChangeResetsJodaAndReplansSyncAndNotifications() {
        String zone = TimeZone.getDefault().getID();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Yekaterinburg"));
            Context app = RuntimeEnvironment.getApplication();
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            waitUntil(() -> alarm("ACTION_DAY") != null);
            assertEquals(DateTimeZone.forID("Asia/Yekaterinburg"), DateTimeZone.getDefault());
            assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1));
        } finally {
            setDeviceZone(zone);
        }
    }
}
