/*
 * Robolectric tests of MainActivity's dashboard. They cover battery readings reaching the first
 * tab and the charge tab, the quick toggles for wifi, bluetooth, sync, screen timeout and
 * brightness, the write-settings prompt when that permission is off, and how the charge tab
 * handles battery broadcasts. Each test binds the cleaner, launches the activity and runs Host for
 * 5100 ms before acting. writeSettings grants or denies the write-settings app-op for this app's
 * uid.
 */
package com.melnolia.powerbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolia.powerbooster.Activity.MainActivity;
import com.melnolia.powerbooster.Utils.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Battery reading, quick toggles and the charge tab. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        Host.bindCleaner();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(5100);
    }

    /**
     * Icons are compared by the resource id that each ImageView's drawable was created from.
     */
    private int drawable(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * MODE_ALLOWED grants writing system settings and MODE_ERRORED denies it.
     */
    private void writeSettings(int mode) {
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    /**
     * Switching to tab 2 first makes the charge fragment exist before the reading arrives; a click
     * on battery_status then brings in the 57% discharging reading.
     */
    @Test
    public void readingReachesDashboardAndChargeTab() throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        Host.run(5100);
        Host.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
        activity.findViewById(R.id.battery_status).performClick();
        Host.run(3500);

        android.view.View charge = activity.getSupportFragmentManager().getFragments().get(2).getView();
        for (android.view.View root : new android.view.View[]{activity.getSupportFragmentManager().getFragments().get(0).getView(), charge}) {
            // Both the first tab and the charge tab must show the same percent, the image for the
            // 51 to 74 band and the two-digit hours and minutes.
            assertEquals("57%", ((TextView) root.findViewById(R.id.battery_perc)).getText().toString());
            assertEquals(R.drawable.battery_seventyfive,
                    shadowOf(((ImageView) root.findViewById(R.id.battery_img)).getDrawable()).getCreatedFromResId());
            assertTrue(((TextView) root.findViewById(R.id.battery_timing)).getText().toString().matches("\\d\\dh : \\d\\dm"));
        }
    }

    @Test
    public void togglesChangeDeviceAndIcons() throws Exception {
        // Wifi flips from whatever state it starts in, and the icon follows: a network that was on
        // shows the disabled icon.
        boolean wifi = DeviceUtils.getWifiState(activity);
        activity.findViewById(R.id.wifi_control).performClick();
        assertEquals(!wifi, DeviceUtils.getWifiState(activity));
        assertEquals(wifi ? R.drawable.wifi_disble : R.drawable.wifi_enable, drawable(R.id.wifi_control));

        assertFalse(DeviceUtils.getBluetoothState());
        activity.findViewById(R.id.bloothtooth_control).performClick();
        assertTrue(DeviceUtils.getBluetoothState());
        assertEquals(R.drawable.bluethooth_enable, drawable(R.id.bloothtooth_control));

        boolean sync = ContentResolver.getMasterSyncAutomatically();
        activity.findViewById(R.id.sync_control).performClick();
        assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());
        assertEquals(sync ? R.drawable.sync_disble : R.drawable.sync_enable, drawable(R.id.sync_control));

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Starting from 15 s, each click moves one step through a cycle of six values, and the
        // sixth wraps back to 15 s.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        int[] timeouts = {30, 60, 120, 300, 600, 15};
        int[] lockIcons = {R.drawable.lock_30sec, R.drawable.lock_1min, R.drawable.lock_2min,
                R.drawable.lock_5min, R.drawable.lock_10min, R.drawable.lock_15sec};
        for (int i = 0; i < timeouts.length; i++) {
            activity.findViewById(R.id.screenlock_control).performClick();
            assertEquals(timeouts[i] * 1000, DeviceUtils.getScreenTimeoutInMillis());
            assertEquals(lockIcons[i], drawable(R.id.screenlock_control));
        }

        // Starting from 10, six clicks walk the listed levels in order; the last wraps to 26 with
        // the automatic icon and switches brightness mode to automatic.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        int[] levels = {27, 65, 129, 193, 255, 26};
        int[] brightnessIcons = {R.drawable.brightness_10, R.drawable.brightness_25, R.drawable.brightness_50,
                R.drawable.brightness_75, R.drawable.brightness_100, R.drawable.brightness_auto};
        for (int i = 0; i < levels.length; i++) {
            activity.findViewById(R.id.brightness_control).performClick();
            assertEquals(levels[i], DeviceUtils.getScreenBrightness());
            assertEquals(brightnessIcons[i], drawable(R.id.brightness_control));
        }
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void timeoutAndBrightnessAskForWritePermission() {
        // With the permission denied, a click leaves the timeout at 15000 and opens the system
        // screen for this package, as Permission.ModifySystemPermission builds it.
        writeSettings(AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        activity.findViewById(R.id.screenlock_control).performClick();
        assertEquals(15000, DeviceUtils.getScreenTimeoutInMillis());
        Intent grant = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + activity.getPackageName(), grant.getDataString());

        activity.findViewById(R.id.brightness_control).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    /**
     * A charging reading switches the status text to the charge time remaining label.
     */
    @Test
    public void chargingReadingShowsChargeTime() throws Exception {
        Host.battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        activity.findViewById(R.id.battery_status).performClick();
        Host.run(200);
        assertEquals("40%", text(R.id.battery_perc));
        assertEquals(activity.getString(R.string.battery_charge_time_remaining), text(R.id.battery_status));
        assertTrue(text(R.id.battery_timing).matches("\\d\\dh : \\d\\dm"));
    }

    @Test
    public void chargeTabBandsAndIncompleteReadings() throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        Host.run(5100);
        android.view.View charge = activity.getSupportFragmentManager().getFragments().get(2).getView();
        // Each row gives the percent, the expected battery image and the expected step image. Over
        // the tested points the battery image changes at 15, 25, 50 and 75, the step image changes
        // at 51 and 100, and 101 falls back to the zero image for both.
        int[][] bands = {
                {0, R.drawable.battery_zero, R.drawable.step_1_completed},
                {14, R.drawable.battery_zero, R.drawable.step_1_completed},
                {15, R.drawable.battery_fifteen, R.drawable.step_1_completed},
                {24, R.drawable.battery_fifteen, R.drawable.step_1_completed},
                {25, R.drawable.battery_fifty, R.drawable.step_1_completed},
                {50, R.drawable.battery_seventyfive, R.drawable.step_1_completed},
                {51, R.drawable.battery_seventyfive, R.drawable.step_2_completed},
                {75, R.drawable.battery_hundread, R.drawable.step_2_completed},
                {100, R.drawable.battery_hundread, R.drawable.step_3_completed},
                {101, R.drawable.battery_zero, R.drawable.battery_zero}};
        for (int[] band : bands) {
            // The hour and minute strings are shown as given, so "01" and "05" appear as "01h :
            // 05m".
            activity.sendBroadcast(new Intent("com.jksol.batterysaverapp.GET_BATTERY_DATA")
                    .putExtra("BatteryStatus", "Charging").putExtra("BatteryTimeHour", "01")
                    .putExtra("BatteryTimeMinute", "05").putExtra("BatteryPercentage", band[0]));
            Host.run(100);
            assertEquals(band[0] + "%", ((TextView) charge.findViewById(R.id.battery_perc)).getText().toString());
            assertEquals(band[1], shadowOf(((ImageView) charge.findViewById(R.id.battery_img)).getDrawable()).getCreatedFromResId());
            assertEquals(band[2], shadowOf(((ImageView) charge.findViewById(R.id.battery_level_img)).getDrawable()).getCreatedFromResId());
            assertEquals("01h : 05m", ((TextView) charge.findViewById(R.id.battery_timing)).getText().toString());
        }

        // A reading without its status or times leaves the tab as it was.
        Object fragment = activity.getSupportFragmentManager().getFragments().get(2);
        java.lang.reflect.Field receiver = fragment.getClass().getDeclaredField("ReceiveBatteryDataBroadcast");
        receiver.setAccessible(true);
        ((android.content.BroadcastReceiver) receiver.get(fragment)).onReceive(activity,
                new Intent("com.jksol.batterysaverapp.GET_BATTERY_DATA").putExtra("BatteryPercentage", 30));
        assertEquals("101%", ((TextView) charge.findViewById(R.id.battery_perc)).getText().toString());
    }
}
