/*
 * Posts a single battery-optimization alert when started with the action OptimizeBattery, and
 * tapping it opens BatteryOptimizingNew. onStartCommand first stores the context and the
 * notification manager, because OptimizeBatteryNotification uses both, and only then checks the
 * action. The alert uses a custom layout from API 16 and plain text below that.
 */
package com.melnolia.powerbooster.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.melnolia.powerbooster.Activity.BatteryOptimizingNew;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Utils.OBS;

public class OptimizeNotification extends Service {

    private Context mContext;
    private static final int BATTERY_OPTIMIZE_NOTIF_ID = 103;
    private NotificationManager mNotificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void OptimizeBatteryNotification() {
        Intent appIntent = new Intent(mContext, BatteryOptimizingNew.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 with flags 0 makes getActivity reuse any matching PendingIntent that
        // already exists.
        PendingIntent startAppPintent = PendingIntent.getActivity(mContext, 0, appIntent, 0);
        RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.optimize_notification_layout);
        contentViews.setImageViewResource(R.id.notiappicon, R.drawable.logo);
        // Colors the issue text in the layout with the danger color resource.
        contentViews.setTextColor(R.id.BattryIssue, ContextCompat.getColor(mContext, R.color.danger));
        NotificationCompat.Builder notification = new NotificationCompat.Builder(OBS.getInstance().getApplicationContext()).
                setSmallIcon(getNotificationIcon())
                .setContentIntent(startAppPintent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(false)
                .setContentText(getResources().getString(R.string.optimizebattery))
                .setContentTitle(getResources().getString(R.string.app_name));


        // From API 16 the custom layout is used. Older versions get a plain optimize title and
        // issue text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notification.setContent(contentViews);
        } else {
            notification = notification.setContentTitle(getResources().getString(R.string.optimizebattery))
                    .setContentText(getResources().getString(R.string.batteryissue));
        }
        // Fixed id 103, so each qualifying start replaces the previous alert.
        mNotificationManager.notify(BATTERY_OPTIMIZE_NOTIF_ID, notification.build());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A null intent or a null action throws here and the empty catch absorbs it, so that start
        // posts nothing.
        try {
            if (intent.getAction().equalsIgnoreCase("OptimizeBattery")) {
               OptimizeBatteryNotification();

            }

        } catch (Exception r) {

        }

        // Returns the base Service's default start mode.
        return super.onStartCommand(intent, flags, startId);

    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.trans_logo : R.drawable.ic_logo;
    }
}
