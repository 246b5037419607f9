/*
 * Drives the settings menu, the background tracking and notification services, the optimize
 * reminder alarm and the About screen through Robolectric. Results are read from the shadowed
 * notification, alarm and service queues. Notifications are looked up by fixed ids: 100 for the
 * status line, 103 for the optimize reminder, 104 for full charge and 105 for low battery. Switch
 * states persist across freshly built menu activities, so switchesFlipAndStay turns every switch
 * back off before it ends.
 */
package com.melnolia.powerbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolia.powerbooster.Activity.About;
import com.melnolia.powerbooster.Activity.MenuActivity;
import com.melnolia.powerbooster.Services.BatteryTrack;
import com.melnolia.powerbooster.Services.NotificationService;
import com.melnolia.powerbooster.Services.OptimizeNotification;
import com.melnolia.powerbooster.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Settings screen, background notifications, optimize reminder and About. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Context app = Host.app();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Returns the resource id the switch image's drawable was created from, so on and off states
     * are compared as R.drawable ids rather than as bitmaps.
     */
    private int switchImage(MenuActivity menu, int id) {
        return shadowOf(((ImageView) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesFlipAndStay() {
        // Each row pairs the clickable layout with the image that shows its state; the click goes
        // to the layout, not to the image.
        int[][] rows = {
                {R.id.low_battery_noti_layout, R.id.lowbattery_onoff},
                {R.id.battery_optimize_noti_layout, R.id.optimize_onoff},
                {R.id.battery_level_noti_layout, R.id.battery_level_onoff},
                {R.id.fixed_noti_layout, R.id.fixed_notification_onoff},
                {R.id.full_charge_noti_layout, R.id.fullcharge_onoff}};
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        for (int[] row : rows) {
            assertEquals(R.drawable.switch_off, switchImage(menu, row[1]));
            menu.findViewById(row[0]).performClick();
            assertEquals(R.drawable.switch_on, switchImage(menu, row[1]));
        }
        // The fixed-notification switch restarts the background tracking.
        Intent started;
        // Drains the started-service queue until the BatteryTrack intent appears.
        // getNextStartedService returns null once the queue is empty, which ends the loop and
        // makes the assertNotNull below fail if the switch started no tracking.
        do {
            started = shadowOf(menu.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(BatteryTrack.class.getName()));
        assertNotNull(started);
        // A freshly built MenuActivity must show every switch on, proving the state outlived the
        // first activity; clicking each one again turns it off.
        MenuActivity reopened = Robolectric.buildActivity(MenuActivity.class).setup().get();
        for (int[] row : rows) {
            assertEquals(R.drawable.switch_on, switchImage(reopened, row[1]));
            reopened.findViewById(row[0]).performClick();
            assertEquals(R.drawable.switch_off, switchImage(reopened, row[1]));
        }
        // A third instance confirms that the off state was stored too.
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        for (int[] row : rows) assertEquals(R.drawable.switch_off, switchImage(again, row[1]));
    }

    @Test
    public void optimizeReminderAlarmPostsNotification() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.battery_optimize_noti_layout).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must fall more than 11.9 hours and at most 12 hours ahead of now, that is more
        // than 42,840,000 ms and at most 43,200,000 ms.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 11.9 * 3600000 && ahead <= 12 * 3600000);
        // The alarm's PendingIntent is read back through its shadow to check that it targets
        // OptimizeNotification.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(OptimizeNotification.class.getName(), service.getComponent().getClassName());

        // Firing the alarm only queues the service start, so Host.startRequestedServices is called
        // before notification 103 is looked for.
        alarms.fireAlarm(alarm);
        Host.startRequestedServices();
        assertNotNull(shadowOf(notifications).getNotification(103));
    }

    @Test
    public void batteryTrackShowsStatusAndAlerts() throws Exception {
        Host.bindCleaner();
        Host.battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.startService(new Intent(app, BatteryTrack.class));
        Host.startRequestedServices();
        NotificationService service = Host.service(NotificationService.class);
        assertNotNull(service);

        // The status notification follows each reading; low battery stays silent while its switch is off.
        Host.battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Host.run(100);
        Notification status = shadowOf(notifications).getNotification(100);
        String text = shadowOf(status).getContentText().toString();
        // The text must be the remaining-time string resource, a space, then two-digit hours and
        // minutes such as "05h 10m"; an unpadded single-digit hour fails the pattern.
        assertTrue(text, text.matches(app.getString(R.string.battery_time_remaining) + " \\d\\dh \\d\\dm"));
        assertNull(shadowOf(notifications).getNotification(105));

        // Setting the low-battery preference directly and then sending another 20% reading must
        // post alert 105.
        Utils.saveToPreference(app, "low_battery_notification", true);
        Host.battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Host.run(100);
        assertNotNull(shadowOf(notifications).getNotification(105));

        // Full-charge alert 104 is absent before its preference is set. At 100% while charging it
        // appears, and status notification 100 switches to the charge-completed text instead of a
        // remaining time.
        assertNull(shadowOf(notifications).getNotification(104));
        Utils.saveToPreference(app, "full_charge_notification", true);
        Host.battery(100, BatteryManager.BATTERY_STATUS_CHARGING);
        Host.run(100);
        assertNotNull(shadowOf(notifications).getNotification(104));
        assertEquals(app.getString(R.string.battery_charge_completed),
                shadowOf(shadowOf(notifications).getNotification(100)).getContentText().toString());
    }

    @Test
    public void aboutShowsVersion() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.about_app).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(About.class.getName(), open.getComponent().getClassName());
        // The About activity is built from the same intent the menu started, so any extras the
        // menu put on it reach the screen.
        About about = Robolectric.buildActivity(About.class, open).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void screenOnRefreshesStatus() {
        app.startService(new Intent(app, NotificationService.class));
        Host.startRequestedServices();
        // Right after the service starts, the status notification shows "Calculating Time" before
        // any battery reading exists.
        assertEquals("Calculating Time", shadowOf(shadowOf(notifications).getNotification(100)).getContentText().toString());
        Host.battery(64, BatteryManager.BATTERY_STATUS_DISCHARGING);

        // A screen-off broadcast must leave the placeholder text unchanged, even with a 64%
        // reading available and the main looper idled.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.startRequestedServices();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Calculating Time", shadowOf(shadowOf(notifications).getNotification(100)).getContentText().toString());

        // The screen-on broadcast is what makes the status switch from the placeholder to the
        // remaining-time text.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        String text = shadowOf(shadowOf(notifications).getNotification(100)).getContentText().toString();
        assertTrue(text, text.startsWith(app.getString(R.string.battery_time_remaining)));
    }
}
