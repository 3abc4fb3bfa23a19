/*
 * Keeps a flag that says whether the device is charging. register seeds the flag from the sticky
 * intent for the battery-status filter, reading its status extra. It then registers two receivers:
 * the one for the connected filter sets the flag and the one for the disconnected filter clears
 * it. unregister removes both receivers. The AtomicBoolean pairs the calls, so repeated register
 * or unregister calls do nothing.
 */
package com.crashlytics.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.concurrent.atomic.AtomicBoolean;

import yxoteagt.B;

class ChargingMonitor {

    private static final IntentFilter batteryStatusFilter = new IntentFilter(B.a(1840));
    private static final IntentFilter powerConnectedFilter = new IntentFilter(B.a(1841));
    private static final IntentFilter powerDisconnectedFilter = new IntentFilter(B.a(1842));

    private final Context context;

    /**
     * This is false until register runs. After that, only register and the two receivers write it.
     */
    private boolean charging;

    private final BroadcastReceiver connectedReceiver;
    private final BroadcastReceiver disconnectedReceiver;

    private final AtomicBoolean registered;

    public ChargingMonitor(Context context) {
        this.context = context;

        this.connectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                charging = true;
            }
        };

        this.disconnectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                charging = false;
            }
        };

        this.registered = new AtomicBoolean(false);
    }

    public void register() {
        // getAndSet returns the old value, so only the first call after construction or after
        // unregister goes on.
        if (registered.getAndSet(true)) {
            return;
        }

        // Passing a null receiver only returns the current sticky intent and keeps no
        // registration. A null intent gives status -1, which counts as not charging. A status
        // equal to BATTERY_STATUS_FULL counts as charging.
        final Intent batteryStatus = context.registerReceiver(null, batteryStatusFilter);
        final int status = batteryStatus != null ? batteryStatus.getIntExtra(B.a(1843), -1) : -1;
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        context.registerReceiver(connectedReceiver, powerConnectedFilter);
        context.registerReceiver(disconnectedReceiver, powerDisconnectedFilter);
    }

    public boolean isCharging() {
        return charging;
    }

    public void unregister() {
        // Only a registered monitor reaches unregisterReceiver. That call throws for a receiver
        // that was never registered, so a second unregister call, or one made before register,
        // must stop here.
        if (!registered.getAndSet(false)) {
            return;
        }

        context.unregisterReceiver(connectedReceiver);
        context.unregisterReceiver(disconnectedReceiver);
    }
}
