/*
 * Runs the two optimizer activities against seeded device settings and two installed apps. It then
 * checks which settings were lowered, which radio prompts appeared and how many minutes of battery
 * the result reports. Each test seeds brightness, screen timeout, master sync, Wi-Fi and Bluetooth
 * through device() before the activity starts. It then calls Host.run between steps: first the
 * automatic steps for background apps, brightness, timeout and sync, then the Wi-Fi and Bluetooth
 * prompts, which wait for a click. The reported extra time adds fixed minutes per step that
 * changed something: with every setting high it is 204, and with nothing to change it is 5.
 */
package com.melnolia.powerbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnolia.powerbooster.Activity.BatteryOptimizing;
import com.melnolia.powerbooster.Activity.BatteryOptimizingNew;
import com.melnolia.powerbooster.Activity.MainActivity;
import com.melnolia.powerbooster.Services.BatteryTrack;
import com.melnolia.powerbooster.Utils.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;


/** The optimizer screens: closing background apps, the setting steps and the results. */
@RunWith(RobolectricTestRunner.class)
public class OptimizerTest {

    private final Context app = Host.app();

    @Before
    public void setUp() {
        // Each package gets its own uid, so the background-app list has two entries to close.
        Host.bindCleaner();
        Host.install("org.example.chat", "Chat", 10091);
        Host.install("org.example.game", "Game", 10092);
    }

    /**
     * Seeds every setting the optimizer inspects. Passing on as true turns sync and both radios
     * on, so every step has something to change.
     */
    private void device(int brightness, int timeout, boolean on) {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        ContentResolver.setMasterSyncAutomatically(on);
        DeviceUtils.turnOnWifi(app, on);
        DeviceUtils.turnOnBluetooth(on);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void optimizesEverySettingAndShowsResult() throws Exception {
        device(200, 120000, true);
        app.startService(new Intent(app, BatteryTrack.class));
        Host.startRequestedServices();
        BatteryOptimizingNew activity = Robolectric.buildActivity(BatteryOptimizingNew.class).setup().get();

        RecyclerView closed = (RecyclerView) activity.findViewById(R.id.backgroudAppRecyclerView);
        // The adapter is not there right after setup, so Host.until must first report it set. The
        // two items it then holds are the two packages installed in setUp.
        assertTrue(Host.until(() -> closed.getAdapter() != null));
        assertEquals(2, closed.getAdapter().getItemCount());
        // The shadow keeps the last package whose background processes the app asked to kill.
        String killed = ReflectionHelpers.getStaticField(ShadowActivityManager.class, "backgroundPackage");
        // Only the prefix is checked, because either installed package may be the last one killed.
        assertTrue(killed, killed.startsWith("org.example."));

        // After Host.run(17000), brightness must be 65, the timeout 30 s and sync off, with the
        // Wi-Fi prompt showing.
        Host.run(17000);
        assertEquals(65, DeviceUtils.getScreenBrightness());
        assertEquals(30000, DeviceUtils.getScreenTimeoutInMillis());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertTrue(shown(activity, R.id.extend_wifi_layout));
        assertTrue(shown(activity, R.id.wifi_skip_layout));
        // Another 10000 ms changes nothing, because the Wi-Fi step waits for a button instead of
        // timing out.
        Host.run(10000);
        assertTrue(shown(activity, R.id.wifi_skip_layout));

        // Turning Wi-Fi off leads, after Host.run(4100), to the Bluetooth prompt.
        activity.findViewById(R.id.wifi_turnoff_button).performClick();
        Host.run(4100);
        assertFalse(DeviceUtils.getWifiState(app));
        assertTrue(shown(activity, R.id.bluetooth_skip_layout));
        activity.findViewById(R.id.bluetooth_turnoff_button).performClick();
        Host.run(4500);
        assertFalse(DeviceUtils.getBluetoothState());

        // A 50% discharging reading is sent before the result panel is checked; the battery timing
        // fields must then hold two digits each.
        Host.battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Host.run(100);
        assertTrue(shown(activity, R.id.optimized_layout));
        // 5 (apps) + 45 (brightness 65) + 29 (30 s timeout) + 20 (sync) + 60 (Wi-Fi) + 45 (Bluetooth) = 204 min
        assertEquals("03", text(activity, R.id.extended_hour));
        assertEquals("24", text(activity, R.id.extended_min));
        assertTrue(shown(activity, R.id.battery_timing));
        assertTrue(text(activity, R.id.battery_timing_hour).matches("\\d\\d"));
        assertTrue(text(activity, R.id.battery_timing_min).matches("\\d\\d"));
    }

    @Test
    public void settingsAlreadyLowGoStraightToResult() throws Exception {
        // Brightness 30 and a 15 s timeout are already at or below the targets of 65 and 30 s, and
        // sync and both radios are off. Only the 5 minutes for closing apps is counted, the result
        // appears without any prompt, and brightness stays 30 rather than being raised to 65.
        device(30, 15000, false);
        BatteryOptimizingNew activity = Robolectric.buildActivity(BatteryOptimizingNew.class).setup().get();
        Host.run(7500);
        assertTrue(shown(activity, R.id.optimized_layout));
        assertEquals("00", text(activity, R.id.extended_hour));
        assertEquals("05", text(activity, R.id.extended_min));
        assertEquals(30, DeviceUtils.getScreenBrightness());
    }

    @Test
    public void skipButtonsKeepRadiosOn() throws Exception {
        device(30, 15000, false);
        // The radios are switched on after device(), so both prompts appear while brightness,
        // timeout and sync still need no change.
        DeviceUtils.turnOnWifi(app, true);
        DeviceUtils.turnOnBluetooth(true);
        BatteryOptimizingNew activity = Robolectric.buildActivity(BatteryOptimizingNew.class).setup().get();
        Host.run(8000);
        activity.findViewById(R.id.wifi_skip_button).performClick();
        Host.run(4100);
        activity.findViewById(R.id.bluetooth_skip_button).performClick();
        Host.run(600);
        assertTrue(shown(activity, R.id.optimized_layout));
        // Skipping both prompts adds no minutes, leaving only the 5 for apps, and leaves Wi-Fi and
        // Bluetooth on.
        assertEquals("05", text(activity, R.id.extended_min));
        assertTrue(DeviceUtils.getWifiState(app));
        assertTrue(DeviceUtils.getBluetoothState());
    }

    @Test
    public void classicOptimizerReturnsExtendedTime() throws Exception {
        device(200, 120000, true);
        // The older optimizer screen hands its result back to the caller instead of showing it. It
        // finishes with EXTEND_REQUEST_CODE and the minute total in the string extra
        // "ExtendedTime", the same 204 as the new screen gives for the same settings.
        BatteryOptimizing activity = Robolectric.buildActivity(BatteryOptimizing.class).setup().get();
        Host.run(12000);
        activity.findViewById(R.id.wifi_turnoff_button).performClick();
        Host.run(4100);
        activity.findViewById(R.id.bluetooth_turnoff_button).performClick();
        Host.run(3100);
        assertTrue(activity.isFinishing());
        assertEquals(BatteryOptimizing.EXTEND_REQUEST_CODE, shadowOf(activity).getResultCode());
        assertEquals("204", shadowOf(activity).getResultIntent().getStringExtra("ExtendedTime"));
    }

    @Test
    public void leavingMidChainChangesNothingMore() throws Exception {
        device(200, 120000, true);
        ActivityController<BatteryOptimizingNew> optimizer = Robolectric.buildActivity(BatteryOptimizingNew.class).setup();
        // Leaving through back on the new screen and through close on the classic one, then
        // destroying each activity, must stop the pending steps. Ten seconds later brightness,
        // timeout and sync still hold their seeded values.
        optimizer.get().onBackPressed();
        optimizer.pause().stop().destroy();
        ActivityController<BatteryOptimizing> classic = Robolectric.buildActivity(BatteryOptimizing.class).setup();
        classic.get().findViewById(R.id.close_btn).performClick();
        classic.pause().stop().destroy();
        Host.run(10000);
        assertEquals(200, DeviceUtils.getScreenBrightness());
        assertEquals(120000, DeviceUtils.getScreenTimeoutInMillis());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void dashboardButtonNeedsWritePermission() throws Exception {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With the write-settings app op errored, the optimize button opens the system page for
        // granting that permission instead of the optimizer.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_optimize).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once the op is allowed, the same button opens BatteryOptimizingNew.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.btn_optimize).performClick();
        assertEquals(BatteryOptimizingNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
