/*
 * Keeps one BatteryAndBootBroadcastReceiver registered at runtime for ACTION_BATTERY_CHANGED while
 * the service lives, and unregisters it on destroy.
 */
package org.jraf.android.batteryfun;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class BatteryFunService extends Service {
    private static final String TAG = BatteryFunService.class.getName();
    private BatteryAndBootBroadcastReceiver mBatteryAndBootBroadcastReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart");

        // Repeated startService calls reach onStart again; this guard prevents registering a
        // second receiver.
        if (mBatteryAndBootBroadcastReceiver == null) {
            Log.d(TAG, "Registering receiver");
            mBatteryAndBootBroadcastReceiver = new BatteryAndBootBroadcastReceiver();
            // ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered right
            // after registration.
            registerReceiver(mBatteryAndBootBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mBatteryAndBootBroadcastReceiver != null) {
            unregisterReceiver(mBatteryAndBootBroadcastReceiver);
        }
        super.onDestroy();
    }
}
