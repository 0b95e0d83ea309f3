/*
 * Switches a manifest broadcast receiver on and off by reference count and turns each broadcast it
 * gets into a NetworkConnectionChangedEvent on the default EventBus. Callers pair addListener with
 * removeListener: the first add enables the component and the matching last remove disables it, so
 * broadcasts reach the bus only while at least one listener is counted. The count is shared static
 * state, guarded by the class lock.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.event.NetworkConnectionChangedEvent;

import de.greenrobot.event.EventBus;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    /**
     * Number of outstanding addListener calls not yet matched by removeListener; for example 0→1
     * enables, 1→2 and 2→1 change nothing, 1→0 disables.
     */
    private static int listenerCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetworkConnectionChangedEvent());
    }

    public synchronized static void addListener() {
        listenerCount++;
        if (listenerCount == 1) {
            setReceiverEnabled(true);
        }
    }

    public synchronized static void removeListener() {
        listenerCount--;
        if (listenerCount == 0) {
            setReceiverEnabled(false);
        }
    }

    private static void setReceiverEnabled(boolean value) {
        ComponentName receiver = new ComponentName(MobiFitnessApplication.getInstance(), NetworkConnectivityReceiver.class);
        final int state = value ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        // DONT_KILL_APP keeps the running process alive while the component's enabled state
        // changes.
        MobiFitnessApplication.getInstance().getPackageManager().setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }
}
