/*
 * Wakes the device for a schedule check by handing each broadcast to ScheduleAndroidService under
 * a wake lock.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.elsanor.mobifitnessdemo.services.ScheduleAndroidService;

public class ScheduleReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The wake lock taken here is held until the service calls completeWakefulIntent with this
        // intent.
        startWakefulService(context, new Intent(context, ScheduleAndroidService.class));
    }
}
