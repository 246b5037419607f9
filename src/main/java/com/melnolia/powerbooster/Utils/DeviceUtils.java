/*
 * Static helpers that read and write settings. Screen brightness and timeout go through
 * Settings.System, master sync through ContentResolver, and Wi-Fi and Bluetooth through their
 * system services; methods that take no context use OBS.getInstance(). The calculation methods
 * turn each setting's current state into minutes saved. Brightness and timeout scale in a straight
 * line, while sync, Wi-Fi and Bluetooth give 0 when on and a fixed number of minutes when off.
 */
package com.melnolia.powerbooster.Utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads and changes the device settings the dashboard and the optimizers work on, and estimates
 * the minutes of battery each setting's current state saves against its costliest state.
 */
public class DeviceUtils {

    /**
     * The top of the SCREEN_BRIGHTNESS range. It is also the default used when the setting is
     * missing.
     */
    private static final int MAX_BRIGHTNESS = 255;
    /** The longest timeout the dashboard offers, 10 minutes. */
    private static final int LONGEST_TIMEOUT_MILLIS = 600000;
    private static final int BRIGHTNESS_SAVING_MINUTES = 60;
    private static final int TIMEOUT_SAVING_MINUTES = 30;
    private static final int SYNC_SAVING_MINUTES = 20;
    private static final int WIFI_SAVING_MINUTES = 60;
    private static final int BLUETOOTH_SAVING_MINUTES = 45;

    private static Context context() {
        return OBS.getInstance();
    }

    public static int getScreenBrightness() {
        // A missing setting reads as 255, which counts as full brightness and so 0 minutes saved.
        return Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS);
    }

    /** mode 0 is manual, 1 automatic (Settings.System's SCREEN_BRIGHTNESS_MODE values). */
    public static void setScreenBrightness(ContentResolver resolver, int mode, int value) {
        // Writing to Settings.System needs the WRITE_SETTINGS grant; without it, putInt throws a
        // SecurityException.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
    }

    public static int getScreenTimeoutInMillis() {
        // A missing setting reads as 10 minutes, which gives 0 minutes saved.
        return Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, LONGEST_TIMEOUT_MILLIS);
    }

    public static void setScreenTimeOut(ContentResolver resolver, int millis) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, millis);
    }

    public static boolean getSyncStatus(Context context) {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static void setSync(Context context, boolean on) {
        ContentResolver.setMasterSyncAutomatically(on);
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean getWifiState(Context context) {
        WifiManager wifi = wifi(context);
        return wifi != null && wifi.isWifiEnabled();
    }

    public static void turnOnWifi(Context context, boolean on) {
        WifiManager wifi = wifi(context);
        if (wifi != null) wifi.setWifiEnabled(on);
    }

    private static BluetoothAdapter bluetooth() {
        BluetoothManager manager = (BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean getBluetoothState() {
        BluetoothAdapter adapter = bluetooth();
        return adapter != null && adapter.isEnabled();
    }

    public static void turnOnBluetooth(boolean on) {
        BluetoothAdapter adapter = bluetooth();
        if (adapter == null) return;
        // enable and disable work asynchronously, so getBluetoothState called right after may
        // still report the old state.
        if (on) adapter.enable();
        else adapter.disable();
    }

    /** 0 at full brightness, up to 60 minutes at the dimmest. */
    public static int brightnessTimeCalculation() {
        // The value is clamped to 0..255 first. At brightness 102, (255 - 102) * 60 = 9180 in int,
        // 9180 / 255 = 36, so 36 minutes; brightness 0 gives 60.
        int brightness = Math.max(0, Math.min(MAX_BRIGHTNESS, getScreenBrightness()));
        return Math.round((MAX_BRIGHTNESS - brightness) * BRIGHTNESS_SAVING_MINUTES / (float) MAX_BRIGHTNESS);
    }

    /** 0 at a 10 minute timeout or longer, up to 30 minutes the shorter it is. */
    public static int screenlockTimeCalculation() {
        // The largest product is 600000 * 30 = 18,000,000, which fits in an int. A 30 s timeout
        // gives 570000 * 30 / 600000 = 28.5, which Math.round makes 29.
        int timeout = Math.max(0, Math.min(LONGEST_TIMEOUT_MILLIS, getScreenTimeoutInMillis()));
        return Math.round((LONGEST_TIMEOUT_MILLIS - timeout) * TIMEOUT_SAVING_MINUTES / (float) LONGEST_TIMEOUT_MILLIS);
    }

    public static int syncTimeCalculate() {
        // Sync on saves nothing; sync off saves 20 minutes.
        return getSyncStatus(context()) ? 0 : SYNC_SAVING_MINUTES;
    }

    /**
     * Wi-Fi and Bluetooth follow the same rule as sync: 0 when on, and 60 or 45 minutes when off.
     */
    public static int wifiTimeCalculate() {
        return getWifiState(context()) ? 0 : WIFI_SAVING_MINUTES;
    }

    public static int bluetoothTimeCalculate() {
        return getBluetoothState() ? 0 : BLUETOOTH_SAVING_MINUTES;
    }
}
