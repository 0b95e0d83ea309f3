/*
 * Reacts to time broadcasts by re-syncing Joda-Time's default zone when the zone changed, then
 * rescheduling the next user schedule update and refreshing all notifications.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleHelper;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class TimeChangeReceiver extends BroadcastReceiver {

    private static final String TAG = LogHelper.getTag(TimeChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(TAG, "onReceive " + intent.getAction());
        // Joda keeps its own default zone, so it is copied from the platform default here;
        // otherwise later Joda calculations would keep using the old zone.
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            try {
                DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
                DateTimeZone.setDefault(dateTimeZone);
                LogHelper.d(TAG, "new time zone " + DateTimeZone.getDefault());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Runs for every action this receiver gets, not only zone changes, since any clock shift
        // can move the next update and notification times.
        ScheduleHelper.scheduleNextUserScheduleUpdate();
        NotificationService.Companion.getInstance().manageAllNotifications(MobiFitnessApplication.getInstance());
    }
}
