/*
 * Runs a user schedule update check that ScheduleReceiver starts, keeping that receiver's wake
 * lock until the check succeeds. A failed check is retried on the main-thread handler with a
 * doubling delay between 2 seconds and 5 minutes. When the device is offline, it registers with
 * NetworkConnectivityReceiver and waits for a NetworkConnectionChangedEvent from the EventBus
 * before trying again.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.event.NetworkConnectionChangedEvent;
import com.elsanor.mobifitnessdemo.receiver.NetworkConnectivityReceiver;
import com.elsanor.mobifitnessdemo.receiver.ScheduleReceiver;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;

import de.greenrobot.event.EventBus;

public class ScheduleAndroidService extends Service {

    private static final String TAG = "ScheduleAndroidService";
    private static final long MIN_INTERVAL = 2 * 1000L;
    private static final long MAX_INTERVAL = 5 * 60 * 1000L;

    private Handler mHandler;
    /**
     * Set on the first start so later start commands do not begin a second request chain; an
     * instance created after stopSelf begins with it false.
     */
    private boolean mIsRunning;
    /**
     * Current retry delay in milliseconds; it starts at 0 and is reset to 0 when the network is
     * lost.
     */
    private long mInterval;
    private Intent mIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mIsRunning) {
            LogHelper.d(TAG, "started service");
            mIsRunning = true;
            mIntent = intent;
            mHandler = new Handler();
            EventBus.getDefault().register(this);
            request();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void request() {
        LogHelper.d(TAG, "started request");
        ScheduleService.getInstance().checkUserScheduleUpdates().subscribe(new SimpleRxSubscriber<Object>() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                scheduleRequest();
            }

            @Override
            public void onCompleted() {
                LogHelper.d(TAG, "request success, finishing service");
                // Releases the wake lock ScheduleReceiver took for this intent.
                ScheduleReceiver.completeWakefulIntent(mIntent);
                stopSelf();
            }
        });
    }

    private void scheduleRequest() {
        if (!Utils.hasNetworkConnection()) {
            LogHelper.d(TAG, "no network, starting listening to network events");
            mInterval = 0L;
            NetworkConnectivityReceiver.addListener();
            return;
        }
        // Doubling from 0 gives 0, which is raised to 2000; the delays then run 2, 4, 8, … 256
        // seconds, and 512 is capped to 300.
        mInterval *= 2L;
        mInterval = Math.max(mInterval, MIN_INTERVAL);
        mInterval = Math.min(mInterval, MAX_INTERVAL);
        // The handler was created in onStartCommand on the main thread, so retries run there.
        mHandler.postDelayed(() -> request(), mInterval);
        LogHelper.d(TAG, "scheduled request in " + mInterval / 1000 + " seconds");
    }

    /**
     * EventBus delivers this on the main thread; without a network the event is ignored and the
     * listener stays counted.
     */
    public void onEventMainThread(NetworkConnectionChangedEvent event) {
        if (Utils.hasNetworkConnection()) {
            LogHelper.d(TAG, "network appeared");
            // Balances the addListener call in scheduleRequest so the connectivity receiver can be
            // disabled again.
            NetworkConnectivityReceiver.removeListener();
            request();
        }
    }
}
