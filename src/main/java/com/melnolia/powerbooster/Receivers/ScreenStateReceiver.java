package com.melnolia.powerbooster.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * When the screen turns on, turns the current battery reading into a fresh battery-data broadcast,
 * so the notification is up to date at once; screen off changes nothing.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // A null receiver only reads the sticky battery intent without registering anything.
            // The result is null if no battery intent has been sent yet.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                // A fresh BatteryTimeBroadcast handles the reading as if the system had sent it.
                new BatteryTimeBroadcast().onReceive(context, battery);
            }
        }
    }
}
