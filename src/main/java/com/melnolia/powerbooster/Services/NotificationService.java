/*
 * Keeps a persistent status notification showing the estimated battery or charging time, and posts
 * separate alerts for full charge, low battery and battery-level steps. onStartCommand registers a
 * screen on/off receiver and a receiver for BatteryTimeBroadcast.ACTION, then posts a placeholder
 * status notification. Each battery broadcast carries a status, hour and minute strings and a
 * percentage. The receiver turns these into text for UpdateNotification and, depending on boolean
 * preferences read through Utils, also triggers the extra alerts. All posts go through
 * mNotificationManager, which onStartCommand sets, and onDestroy unregisters both receivers.
 */
package com.melnolia.powerbooster.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melnolia.powerbooster.Activity.BatteryOptimizingNew;
import com.melnolia.powerbooster.Activity.MainActivity;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Receivers.BatteryTimeBroadcast;
import com.melnolia.powerbooster.Receivers.ScreenStateReceiver;
import com.melnolia.powerbooster.Utils.OBS;
import com.melnolia.powerbooster.Utils.Utils;

public class NotificationService extends Service {

    /**
     * Assigned in onStartCommand; every notify call in this class depends on it being non-null.
     */
    private NotificationManager mNotificationManager;
    /**
     * Id of the main status notification, also used as the PendingIntent request code so that
     * isNotificationVisible looks up the same PendingIntent.
     */
    private static final int NOTIF_ID = 100;
    private static final int COMPLETED_NOTIF_ID = 101;
    private static final int FULL_CHARGECOMPLETED_NOTIF_ID = 104;
    private static final int LOW_BATTERY_OPTIMIZE_NOTIF_ID = 105;
    private static final int BATTERY_LEVEL_NOTIF_ID = 106;
    public static final int LAYOUT_ID = R.layout.full_charge_notification_layout;
    public static final int ONGOING_NOTIFICATION_ID = 703710;
    /**
     * Kept so that a later start or onDestroy can unregister this exact instance.
     */
    private ScreenStateReceiver mScreenStateReceiver = null;

    /**
     * Static, and reassigned to this service on each start; the notification builders use it for
     * intents, preferences and RemoteViews.
     */
    private static Context mContext;


    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        // Registration runs on every start command, not just the first.
        regScreenStateReceiver();
        regBatteryStateReceiver();

        // Placeholder text shown until the first battery broadcast supplies a time estimate.
        NotificationCompat.Builder notification = GenerateNotification("Calculating Time");

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIF_ID, notification.build());

        // START_STICKY lets the system recreate the service after it is killed, and that
        // recreation runs this method again, which restores the receivers; the intent is never
        // read here, so a null one does no harm.
        return START_STICKY;
    }

    /**
     * Builds but does not post the main notification, which opens MainActivity when tapped. Its
     * ongoing flag follows the fixed_notification preference, so with that preference on, the user
     * cannot swipe it away.
     */
    public NotificationCompat.Builder GenerateNotification(String Updatetext) {

        Intent appIntent = new Intent(mContext, MainActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Intent flags play no part in PendingIntent matching, so the plain MainActivity intent
        // with the same request code in isNotificationVisible finds this PendingIntent.
        PendingIntent startAppPintent = PendingIntent.getActivity(mContext, NOTIF_ID, appIntent, 0);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(OBS.getInstance().getApplicationContext())
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(startAppPintent)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(Updatetext);

        //getting Prefenrence for the Fix Notification
        Boolean fixed_notification = (Boolean) Utils.getValueFromPreference(mContext, Boolean.class, "fixed_notification", false);
        if (fixed_notification) {
            notification.setOngoing(true);
        } else {
            notification.setOngoing(false);

        }
        return notification;

    }

    private int getNotificationIcon() {
        // API 21 and above get trans_logo, and older versions get ic_logo.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.trans_logo : R.drawable.ic_logo;
    }

    /**
     * Reposts the main notification with new text. With fixed_notification on, it always posts.
     * Otherwise it posts when the PendingIntent lookup succeeds, and failing that only at an exact
     * multiple of ten. For example, 57 with no PendingIntent found posts nothing, while 60 posts
     * it.
     */
    private void UpdateNotification(String UpdatingData, int BattryPercentage) {

        NotificationCompat.Builder notification = GenerateNotification(UpdatingData);

        Boolean fixed_notification = (Boolean) Utils.getValueFromPreference(mContext, Boolean.class, "fixed_notification", false);
        if (fixed_notification) {
            mNotificationManager.notify(NOTIF_ID, notification.build());
        } else {
            if (isNotificationVisible()) {
                mNotificationManager.notify(NOTIF_ID, notification.build());
            } else {
                if (BattryPercentage == 10 || BattryPercentage == 20 || BattryPercentage == 30 || BattryPercentage == 40 || BattryPercentage == 50 ||
                        BattryPercentage == 60 || BattryPercentage == 70 || BattryPercentage == 80 || BattryPercentage == 90 || BattryPercentage == 100) {
                    mNotificationManager.notify(NOTIF_ID, notification.build());
                }

            }

        }
    }

    // Checks whether the main notification's pending intent still exists
    private boolean isNotificationVisible() {
        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        // FLAG_NO_CREATE makes getActivity return null instead of creating a PendingIntent when no
        // matching one exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIF_ID, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }


    /**
     * Handles BatteryTimeBroadcast.ACTION extras. BatteryStatus, BatteryTimeHour and
     * BatteryTimeMinute are read as strings and then dereferenced, so the sender has to include
     * them. A missing percentage defaults to 1.
     */
    BroadcastReceiver ReceiveBatteryDataBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //UI update here
            String BatteryStatus = intent.getStringExtra("BatteryStatus");
            String BatteryTimeHour = intent.getStringExtra("BatteryTimeHour");
            String BatteryTimeMinute = intent.getStringExtra("BatteryTimeMinute");
            int BatteryPercentage = intent.getIntExtra("BatteryPercentage", 1);
            if (BatteryStatus.equalsIgnoreCase("Charging")) {
                // While the battery is charging, a remaining time of 00h 00m is taken to mean the
                // charge is complete.
                if (BatteryTimeHour.equals("00") && BatteryTimeMinute.equals("00")) {
                    UpdateNotification(getResources().getString(R.string.battery_charge_completed), BatteryPercentage);
                    //getting Preference for the Full CHarge Notification
                    Boolean full_charge_notification = (Boolean) Utils.getValueFromPreference(mContext, Boolean.class, "full_charge_notification", false);
                    // The full-charge alert is reposted on every broadcast that matches, under one
                    // id. Because it is not alert-once, it alerts again each time.
                    if (full_charge_notification) {
                        //sending FULL CHARGE Notification
                        FullChargeNotification();
                    }
                } else {
                    //Update Remaining Time For Normal Charging
                    UpdateNotification(getResources().getString(R.string.battery_charge_time_remaining) + " " + BatteryTimeHour + "h " + BatteryTimeMinute + "m", BatteryPercentage);
                }
                //getting Preference for the Battery level Notification
                Boolean battery_level_notification = (Boolean) Utils.getValueFromPreference(mContext, Boolean.class, "battery_level_notification", false);
                if (battery_level_notification) {
                    //sending notification for the Battery percentage level
                    BatteryPercentageNotification(BatteryPercentage, getResources().getString(R.string.battery_charge_time_remaining) + " " + BatteryTimeHour + "h " + BatteryTimeMinute + "m");
                }
            } else {
                //getting Prefercnce for the Low Batter Notification
                Boolean low_battery_notification = (Boolean) Utils.getValueFromPreference(mContext, Boolean.class, "low_battery_notification", false);
                if (low_battery_notification) {
                    //sending Low Battery Notification
                    if (BatteryPercentage <= 20) {
                        LowBatteryNotification();
                    }
                }
                //Update Normal Time Remaining
                UpdateNotification(getResources().getString(R.string.battery_time_remaining) + " " + BatteryTimeHour + "h " + BatteryTimeMinute + "m", BatteryPercentage);
                //getting Preference for the Battery level Notification
                Boolean battery_level_notification = (Boolean) Utils.getValueFromPreference(mContext, Boolean.class, "battery_level_notification", false);
                if (battery_level_notification) {
                   //sending notification for the Battery percentage level
                    BatteryPercentageNotification(BatteryPercentage, getResources().getString(R.string.battery_time_remaining) + " " + BatteryTimeHour + "h " + BatteryTimeMinute + "m");
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the two registrations made in onStartCommand.
        unregisterReceiver(mScreenStateReceiver);
        unregisterReceiver(ReceiveBatteryDataBroadcast);
        super.onDestroy();
    }

    private void regScreenStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Each start registers anew, so the receiver of an earlier start is released first.
        if (mScreenStateReceiver != null) unregisterReceiver(mScreenStateReceiver);
        mScreenStateReceiver = new ScreenStateReceiver();
        registerReceiver(mScreenStateReceiver, intentFilter);
    }

    // Register for battery data receiver
    private void regBatteryStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction(BatteryTimeBroadcast.ACTION);
        // The same ReceiveBatteryDataBroadcast instance is passed in on every start.
        registerReceiver(ReceiveBatteryDataBroadcast, intentFilter);
    }


    //Full Charge Completed Notification
    private void FullChargeNotification() {
        // Opens MainActivity when tapped. Request code 0 keeps this PendingIntent apart from the
        // main notification's NOTIF_ID one.
        Intent appIntent = new Intent(mContext, MainActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent startAppPintent = PendingIntent.getActivity(mContext, 0, appIntent, 0);
        RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.full_charge_notification_layout);
        contentViews.setImageViewResource(R.id.notiappicon, R.drawable.logo);
        contentViews.setImageViewResource(R.id.button, R.drawable.full_battery);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(OBS.getInstance().getApplicationContext())
                .setSmallIcon(R.drawable.full_battery)
                .setContentIntent(startAppPintent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(false)
                .setContentText(getResources().getString(R.string.chargecompleted))
                .setContentTitle(getResources().getString(R.string.app_name));

        // From API 16 the custom layout replaces the standard content. Older versions swap in the
        // charge-completed title and remove-charger text instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notification.setContent(contentViews);
        } else {
            notification = notification.setContentTitle(getResources().getString(R.string.chargecompleted))
                    .setContentText(getResources().getString(R.string.removecharger));
        }
        mNotificationManager.notify(FULL_CHARGECOMPLETED_NOTIF_ID, notification.build());
    }

    //Low Battery Notification
    private void LowBatteryNotification() {
        // Tapping this alert opens BatteryOptimizingNew rather than MainActivity.
        Intent appIntent = new Intent(mContext, BatteryOptimizingNew.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent startAppPintent = PendingIntent.getActivity(mContext, 0, appIntent, 0);
        RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.low_notification_layout);
        contentViews.setImageViewResource(R.id.notiappicon, R.drawable.logo);
        contentViews.setImageViewResource(R.id.button, R.drawable.charger);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(OBS.getInstance().getApplicationContext()).
                setSmallIcon(R.drawable.charger)
                .setContentIntent(startAppPintent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(false)
                .setContentText(getResources().getString(R.string.lowbattery))
                .setContentTitle(getResources().getString(R.string.app_name));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notification.setContent(contentViews);
        } else {
            notification = notification.setContentTitle(getResources().getString(R.string.lowbattery))
                    .setContentText(getResources().getString(R.string.connectcharge));
        }
        // Every low-battery post uses id 105, so each one replaces the previous alert.
        mNotificationManager.notify(LOW_BATTERY_OPTIMIZE_NOTIF_ID, notification.build());
    }

    //Battery Percentage
    private void BatteryPercentageNotification(int percent, String battery_time) {

        // Only every 20 percent triggers this alert, so 40 posts it and 50 does not. All posts
        // share BATTERY_LEVEL_NOTIF_ID, so each replaces the last.
        if (percent == 20 || percent == 40 || percent == 60 || percent == 80 || percent == 100) {
            Intent appIntent = new Intent(mContext, MainActivity.class);
            PendingIntent startAppPintent = PendingIntent.getActivity(mContext, 0, appIntent, 0);
            RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.battery_percentage_notification_layout);
            // With the values allowed through above, 20 maps to battery_fifteen, 40 to
            // battery_fifty, 60 to battery_seventyfive, and both 80 and 100 to battery_hundread.
            ChangeBatteryPercentage(contentViews, percent);
            contentViews.setImageViewResource(R.id.notiappicon, R.drawable.logo);
            contentViews.setTextViewText(R.id.battery_percentage, String.valueOf(percent) + "%");
            contentViews.setTextViewText(R.id.battery_time, battery_time);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(OBS.getInstance().getApplicationContext()).
                    setSmallIcon(R.drawable.logo)
                    .setContentIntent(startAppPintent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(false)
                    .setContentText(getResources().getString(R.string.lowbattery))
                    .setContentTitle(getResources().getString(R.string.app_name));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = notification.setContent(contentViews);
            } else {
                // Before API 16 the title is the bare number without a percent sign.
                notification = notification.setContentTitle(String.valueOf(percent))
                        .setContentText(battery_time);
            }
            mNotificationManager.notify(BATTERY_LEVEL_NOTIF_ID, notification.build());

        }
    }

    /**
     * Maps 0-14, 15-24, 25-49, 50-74 and 75-100 to five gauge images; any value outside 0-100
     * falls back to the battery_zero image.
     */
    private void ChangeBatteryPercentage(RemoteViews contentViews, int percent) {
        if (percent >= 0 && percent <= 14) {
            contentViews.setImageViewResource(R.id.battery_img, R.drawable.battery_zero);
        } else if (percent >= 15 && percent <= 24) {
            contentViews.setImageViewResource(R.id.battery_img, R.drawable.battery_fifteen);
        } else if (percent >= 25 && percent <= 49) {
            contentViews.setImageViewResource(R.id.battery_img, R.drawable.battery_fifty);
        } else if (percent >= 50 && percent <= 74) {
            contentViews.setImageViewResource(R.id.battery_img, R.drawable.battery_seventyfive);
        } else if (percent >= 75 && percent <= 100) {
            contentViews.setImageViewResource(R.id.battery_img, R.drawable.battery_hundread);

        }
        else
        {
            contentViews.setImageViewResource(R.id.battery_img, R.drawable.battery_zero);

        }
    }
}
