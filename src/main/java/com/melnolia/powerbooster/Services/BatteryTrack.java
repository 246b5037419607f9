package com.melnolia.powerbooster.Services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.melnolia.powerbooster.Receivers.BatteryTimeBroadcast;

/**
 * Keeps battery readings flowing in the background: BatteryTimeBroadcast gets the current reading
 * at once and every change after it, and NotificationService shows them.
 */
public class BatteryTrack extends Service {

    private BatteryTimeBroadcast mBatteryTimeBroadcast;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start command; starting a running service again only delivers another
        // command to it.
        startService(new Intent(this, NotificationService.class));
        // The receiver is registered once, however often the service is started. The battery
        // intent is sticky, so the current reading arrives at once.
        if (mBatteryTimeBroadcast == null) {
            mBatteryTimeBroadcast = new BatteryTimeBroadcast();
            registerReceiver(mBatteryTimeBroadcast, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // START_STICKY has the service restarted after it is killed, and the restart registers the
        // receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mBatteryTimeBroadcast != null) {
            unregisterReceiver(mBatteryTimeBroadcast);
            mBatteryTimeBroadcast = null;
        }
        super.onDestroy();
    }
}
