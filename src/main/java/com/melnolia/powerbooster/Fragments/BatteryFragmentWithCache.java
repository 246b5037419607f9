/*
 * Runs a dashboard screen that shows battery level and estimated time, toggles for Wi-Fi,
 * Bluetooth, sync, screen timeout and brightness, a weather card, a junk-cache size and a
 * server-fetched list of promoted apps. Battery data reaches ReceiveBatteryDataBroadcast, which is
 * registered 5 s after attach for BatteryTimeBroadcast.ACTION, Wi-Fi and Bluetooth state changes,
 * while CallBatteryBroadcast registers batteryTimeBroadcast for ACTION_BATTERY_CHANGED after each
 * toggle tap. The cache size comes from binding CleanerService in onResume; the service reports
 * back through the OnActionListener callbacks, which call updateStorageUsage. onCreateView has to
 * run before the delayed registration and the weather check, because both use mContext and the
 * views that InitField looks up. Control icons and the "wifi" and "bluetooth" preferences are kept
 * in step with device state by getInitControlState, the receiver and the click handler.
 */
package com.melnolia.powerbooster.Fragments;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.text.BidiFormatter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melnolia.powerbooster.Activity.BatteryOptimizingNew;
import com.melnolia.powerbooster.Activity.CacheCleanerNewActivity;
import com.melnolia.powerbooster.Activity.ToastAdListener;
import com.melnolia.powerbooster.Adapter.AdvertizeAppsAdapter;
import com.melnolia.powerbooster.Adapter.AdvertizeAppsModel;
import com.melnolia.powerbooster.CacheCleaner.model.AppsListItem;
import com.melnolia.powerbooster.CacheCleaner.model.CleanerService;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Receivers.BatteryTimeBroadcast;
import com.melnolia.powerbooster.Services.BatteryTrack;
import com.melnolia.powerbooster.Utils.DeviceUtils;
import com.melnolia.powerbooster.Utils.MyLocation;
import com.melnolia.powerbooster.Utils.Permission;
import com.melnolia.powerbooster.Utils.PutUtility;
import com.melnolia.powerbooster.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the junk card and the five control icons, and as the
 * CleanerService listener that is set when the service connects.
 */
public class BatteryFragmentWithCache extends Fragment implements View.OnClickListener, CleanerService.OnActionListener {

    private RelativeLayout junk_file_layout;
    private ViewAnimator va_junk;
    private TextView noOfTotalJunkTextView;
    private LinearLayout weather_loading_layout, weather_permission_layout, weather_layout;
    private TextView weather_desc, weather_temp;
    private ImageView weather_icon, wifi_control, bloothtooth_control, sync_control, screenlock_control, brightness_control;
    private Button btn_optimize;
    private Context mContext;
    private Permission permission;
    /**
     * Last device states read for the Wi-Fi, sync and Bluetooth toggles. getInitControlState
     * refreshes them, and so does each toggle tap before it decides which way to switch.
     */
    private boolean wifistate, syncstate, bloothtoothstate;
    private String mCleanOnAppStartupKey;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. updateStorageUsage checks it
     * for null and falls back to a size of 0.
     */
    private CleanerService mCleanerService;


    private ProgressBar advertize_loader;
    private RecyclerView advertize_recyclerview;
    private AdvertizeAppsAdapter advertizeAppsAdapter;
    private ArrayList<AdvertizeAppsModel> advertizeApps;
    private InterstitialAd interstitialAds;

    private TextView backgroudApps;
    private TextView battery_perc, battery_status, battery_timing;
    private ImageView battery_img;
    private BatteryTimeBroadcast batteryTimeBroadcast;


    /**
     * One receiver handles three actions and picks the branch by comparing the action string.
     * onAttach registers it three times, once per filter, so each branch runs only for its own
     * action.
     */
    BroadcastReceiver ReceiveBatteryDataBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BatteryTimeBroadcast.ACTION)) {
                // Hour and minute arrive as strings. The charging branch shows them as they are,
                // while the discharging branch passes them through Integer.parseInt, so a
                // non-numeric value throws there.
                final String BatteryStatus = intent.getStringExtra("BatteryStatus");
                final String BatteryTimeHour = intent.getStringExtra("BatteryTimeHour");
                final String BatteryTimeMinute = intent.getStringExtra("BatteryTimeMinute");

                // Falls back to 1 when the extra is absent, which shows "1%" and the lowest
                // battery icon.
                int BatteryPercentage = intent.getIntExtra("BatteryPercentage", 1);
                ChangeBatteryPercentage(BatteryPercentage);


                // Charging shows the remaining charge time right away. Any other status animates
                // the remaining discharge time from the previously stored value.
                if (BatteryStatus.equalsIgnoreCase("Charging")) {
                    battery_status.setText(getResources().getString(R.string.battery_charge_time_remaining));
                    battery_timing.setText(BatteryTimeHour + "h : " + BatteryTimeMinute + "m");
                } else {
                    battery_status.setText(getResources().getString(R.string.battery_time_remaining));

                    // Both values default to 0, so the first discharging broadcast counts up from
                    // 0h 0m.
                    int lastHour = (Integer) Utils.getValueFromPreference(mContext, Integer.class, "lastHour", 0);
                    int lastMin = (Integer) Utils.getValueFromPreference(mContext, Integer.class, "lastMin", 0);

                    startCountAnimation(lastHour, Integer.parseInt(BatteryTimeHour), lastMin, Integer.parseInt(BatteryTimeMinute), battery_timing);
                    // The new values are stored once the animation has started, so the next
                    // broadcast animates from them. For example, stored 2h 10m and received 1h
                    // 55m: hours run from 2 to 1 and minutes from 10 to 55 over 3 s.
                    Utils.saveToPreference(mContext, "lastHour", Integer.parseInt(BatteryTimeHour));
                    Utils.saveToPreference(mContext, "lastMin", Integer.parseInt(BatteryTimeMinute));
                }
            }

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // The -1 default, WIFI_STATE_ENABLING and WIFI_STATE_DISABLING all fall into the
                // disabled branch. Only WIFI_STATE_ENABLED shows the enabled icon and stores true.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                    //Wifi is enabled
                    wifi_control.setImageResource(R.drawable.wifi_enable);
                    Utils.saveToPreference(mContext, "wifi", true);
                } else {
                    //Wifi is disabled
                    wifi_control.setImageResource(R.drawable.wifi_disble);
                    Utils.saveToPreference(mContext, "wifi", false);
                }
                // Registers batteryTimeBroadcast for ACTION_BATTERY_CHANGED again. Because that
                // broadcast is sticky, the registration delivers the current battery state at
                // once.
                CallBatteryBroadcast();
            }


            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only STATE_ON and STATE_OFF change the icon and the preference. Turning-on,
                // turning-off and ERROR leave both as they are, but CallBatteryBroadcast still
                // runs.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        bloothtooth_control.setImageResource(R.drawable.bluethooth_enable);
                        Utils.saveToPreference(mContext, "bluetooth", true);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        bloothtooth_control.setImageResource(R.drawable.bluethooth_disble);
                        Utils.saveToPreference(mContext, "bluetooth", false);
                        break;
                }
                CallBatteryBroadcast();
            }

        }
    };

    /**
     * Holds the first nonzero cache size that updateStorageUsage sees. It stays 0 while every
     * reported size is 0.
     */
    long cache;

    /**
     * Sets the text to the raw value followed by "%" and picks one of five icons by band: 0–14,
     * 15–24, 25–49, 50–74 and 75–100. For example, 60 falls in 50–74 and shows
     * battery_seventyfive. A value outside 0–100 shows the lowest icon.
     */
    private void ChangeBatteryPercentage(int BatteryPercentage) {

        battery_perc.setText(String.valueOf(BatteryPercentage) + "%");

        if (BatteryPercentage >= 0 && BatteryPercentage <= 14) {
            battery_img.setImageResource(R.drawable.battery_zero);
        } else if (BatteryPercentage >= 15 && BatteryPercentage <= 24) {
            battery_img.setImageResource(R.drawable.battery_fifteen);
        } else if (BatteryPercentage >= 25 && BatteryPercentage <= 49) {
            battery_img.setImageResource(R.drawable.battery_fifty);
        } else if (BatteryPercentage >= 50 && BatteryPercentage <= 74) {
            battery_img.setImageResource(R.drawable.battery_seventyfive);
        } else if (BatteryPercentage >= 75 && BatteryPercentage <= 100) {
            battery_img.setImageResource(R.drawable.battery_hundread);
        } else {
            battery_img.setImageResource(R.drawable.battery_zero);
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCleanOnAppStartupKey = getString(R.string.clean_on_app_startup_key);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.battery_fragment, container, false);
        mContext = getActivity();
        permission = new Permission(mContext);
        InitField(v);
        getInitControlState();
        WeatherDataInit();

        return v;
    }

    /**
     * Besides looking up views and wiring clicks, this starts the promoted-apps download and
     * schedules a one-shot BatteryTrack service start for 10 s later.
     */
    public void InitField(View view) {

        btn_optimize = (Button) view.findViewById(R.id.btn_optimize);
        btn_optimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the optimizer requires the modify-system-settings permission. Without it
                // the tap only asks for the permission, and the user has to tap again afterwards.
                if (permission.getModifySystemPermissionState()) {
                    Intent intent = new Intent(mContext, BatteryOptimizingNew.class);
                    startActivity(intent);
                } else {
                    permission.ModifySystemPermission();
                }
            }
        });

        // The list is created before the task starts, so onPostExecute can clear it and fill it.
        advertizeApps = new ArrayList<AdvertizeAppsModel>();

        advertize_loader = (ProgressBar) view.findViewById(R.id.advertize_loader);
        advertize_recyclerview = (RecyclerView) view.findViewById(R.id.advertize_recyclerview);
        LinearLayoutManager layout = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        advertize_recyclerview.setLayoutManager(layout);

        // The download runs in the background. Its result is applied in onPostExecute, by which
        // time the recycler view already has its layout manager.
        new AdvertizeApps().execute();

        weather_loading_layout = (LinearLayout) view.findViewById(R.id.weather_loading_layout);
        weather_permission_layout = (LinearLayout) view.findViewById(R.id.weather_permission_layout);
        weather_layout = (LinearLayout) view.findViewById(R.id.weather_layout);

        weather_icon = (ImageView) view.findViewById(R.id.weather_icon);
        weather_temp = (TextView) view.findViewById(R.id.weather_temp);
        weather_desc = (TextView) view.findViewById(R.id.weather_desc);

        va_junk = (ViewAnimator) view.findViewById(R.id.va_junk);
        noOfTotalJunkTextView = (TextView) view.findViewById(R.id.tv_junk_2);
        junk_file_layout = (RelativeLayout) view.findViewById(R.id.junk_file_layout);
        // The junk card and the five control icons all route their clicks through onClick to
        // onclickbtn, which switches on the view id.
        junk_file_layout.setOnClickListener(this);

        wifi_control = (ImageView) view.findViewById(R.id.wifi_control);
        bloothtooth_control = (ImageView) view.findViewById(R.id.bloothtooth_control);
        sync_control = (ImageView) view.findViewById(R.id.sync_control);
        screenlock_control = (ImageView) view.findViewById(R.id.screenlock_control);
        brightness_control = (ImageView) view.findViewById(R.id.brightness_control);


        wifi_control.setOnClickListener(this);
        bloothtooth_control.setOnClickListener(this);
        sync_control.setOnClickListener(this);
        screenlock_control.setOnClickListener(this);
        brightness_control.setOnClickListener(this);

        battery_img = (ImageView) view.findViewById(R.id.battery_img);
        battery_perc = (TextView) view.findViewById(R.id.battery_perc);
        battery_timing = (TextView) view.findViewById(R.id.battery_timing);
        battery_status = (TextView) view.findViewById(R.id.battery_status);

        //---initialization----------------
        batteryTimeBroadcast = new BatteryTimeBroadcast();


        // Tapping the status text asks for battery data again by registering for
        // ACTION_BATTERY_CHANGED.
        battery_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallBatteryBroadcast();

            }
        });


        // Battery background thread code, started 10 seconds from now
        Intent myIntent = new Intent(mContext, BatteryTrack.class);
        // With request code 0 and flags 0, each view creation yields an equal PendingIntent, so
        // AlarmManager.set replaces any alarm that is still pending instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep. The alarm
        // fires once and does not repeat.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);


    }


    /**
     * Reads live device state into the cached flags and icons. It runs from onCreateView and again
     * from the delayed runnable in onAttach, because the state may have changed in between.
     */
    private void getInitControlState() {

        wifistate = DeviceUtils.getWifiState(mContext);

        if (wifistate)
            wifi_control.setImageResource(R.drawable.wifi_enable);
        else
            wifi_control.setImageResource(R.drawable.wifi_disble);


        bloothtoothstate = DeviceUtils.getBluetoothState();
        if (bloothtoothstate)
            bloothtooth_control.setImageResource(R.drawable.bluethooth_enable);
        else
            bloothtooth_control.setImageResource(R.drawable.bluethooth_disble);


        // The sync read is wrapped in a try. On an exception the sync icon keeps whatever the
        // layout set.
        try {

            syncstate = DeviceUtils.getSyncStatus(mContext);
            if (syncstate) {
                sync_control.setImageResource(R.drawable.sync_enable);
            } else {
                sync_control.setImageResource(R.drawable.sync_disble);

            }

        } catch (Exception e) {
        }

        setScreenlockTime();
        SetBrightnessIcon();

    }


    /**
     * Loads the interstitial ad, shows only the loading layout, and checks location permission 3 s
     * later. With permission the weather loads; without it the prompt layout appears.
     */
    public void WeatherDataInit() {
        firsttimeloadad();
        weather_loading_layout.setVisibility(View.VISIBLE);
        weather_layout.setVisibility(View.GONE);
        weather_permission_layout.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When this returns false the prompt is shown. The answer to a location request
                // arrives later in onRequestPermissionsResult under REQUEST_LOCATION.
                if (permission.AccessLocation_Permission()) {
                    loadWeatherData(mContext);

                } else {
                    weather_loading_layout.setVisibility(View.GONE);
                    weather_layout.setVisibility(View.GONE);
                    weather_permission_layout.setVisibility(View.VISIBLE);
                }

            }
        }, 3000);


        // Tapping the prompt while permission is held opens location settings if GPS is off, and
        // loads nothing until the prompt is tapped again. With GPS on it loads the weather
        // directly.
        weather_permission_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "Wokring", Toast.LENGTH_SHORT).show();
                if (permission.AccessLocation_Permission()) {

                    if (!Utils.checkGPSEnable(mContext)) {
                        Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(i);
                    } else {
                        loadWeatherData(mContext);
                    }
                }
            }
        });

    }

    /**
     * Uses three layouts as one state, and each branch shows exactly one of them: loading while
     * waiting, weather on a result, and the prompt when no location request could be made.
     */
    public void loadWeatherData(Context context) {
        weather_loading_layout.setVisibility(View.VISIBLE);
        weather_layout.setVisibility(View.GONE);
        weather_permission_layout.setVisibility(View.GONE);

        MyLocation myLocation = new MyLocation();


        // getLocation returns whether a request could be started, and the callback runs later with
        // the fix. The fix becomes a query string such as "lat=12.5&lon=77.6".
        boolean result = myLocation.getLocation(mContext, new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                final String param = "lat=" + location.getLatitude() + "&lon=" + location.getLongitude();

                Utils utils = new Utils();
                utils.getWetherData(param);

                utils.setFinishListener(new Utils.OnFinishListener() {
                    @Override
                    public void onFinished(String City, String iconName, Bitmap decodedIcon, String Title, String Description, final String temp) {
                        try {

                            // A few icon names map to bundled drawables. Any other name shows the
                            // bitmap decoded from the response.
                            if (iconName.equalsIgnoreCase("01d"))
                                weather_icon.setImageResource(R.drawable.weather_sun);
                            else if (iconName.equalsIgnoreCase("02d"))
                                weather_icon.setImageResource(R.drawable.weather_clear_sky);
                            else if (iconName.equalsIgnoreCase("03d") || iconName.equalsIgnoreCase("04d"))
                                weather_icon.setImageResource(R.drawable.weather_rainy);
                            else
                                weather_icon.setImageBitmap(decodedIcon);

                            weather_temp.setText(temp + " - " + City);
                            weather_desc.setText(Description);


                            weather_loading_layout.setVisibility(View.GONE);
                            weather_layout.setVisibility(View.VISIBLE);
                            weather_permission_layout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            weather_loading_layout.setVisibility(View.GONE);
                            weather_layout.setVisibility(View.VISIBLE);
                            weather_permission_layout.setVisibility(View.GONE);
                        }

                    }
                });

            }
        });

        // A false result means no callback will arrive, so the prompt replaces the loading layout
        // at once.
        if (!result) {
            weather_loading_layout.setVisibility(View.GONE);
            weather_layout.setVisibility(View.GONE);
            weather_permission_layout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Binds CleanerService on every resume. onPause unbinds it, so each resume/pause cycle
        // makes one bind and one unbind.
        getCaches();


    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getApplication().unbindService(mServiceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Permission asks for location under REQUEST_LOCATION. A grant loads the weather; a
            // denial or cancellation shows the permission prompt.
            case Permission.REQUEST_LOCATION: {
                // If request is cancelled, the results arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadWeatherData(mContext);
                } else {
                    weather_loading_layout.setVisibility(View.GONE);
                    weather_layout.setVisibility(View.GONE);
                    weather_permission_layout.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Unregistering throws if the receiver was never registered, for example when detach
            // happens within the 5 s delay. Each exception is swallowed on its own.
            mContext.unregisterReceiver(ReceiveBatteryDataBroadcast);
        } catch (Exception ignored) {
        }
        try {
            // Removes the ACTION_BATTERY_CHANGED registration made by CallBatteryBroadcast, and
            // swallows the failure when none was made.
            mContext.unregisterReceiver(batteryTimeBroadcast);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration waits 5 s. mContext is set in onCreateView, so this relies on the view
        // being created before the delay ends. A fragment detached first registers nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips registration when the fragment has already left its activity within the
                // delay.
                if (getActivity() == null) return;

                // The same receiver is registered under three filters, one for battery-time data,
                // one for Wi-Fi state and one for Bluetooth state.
                IntentFilter filter = new IntentFilter(BatteryTimeBroadcast.ACTION);
                mContext.registerReceiver(ReceiveBatteryDataBroadcast, filter);


                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                mContext.registerReceiver(ReceiveBatteryDataBroadcast, intentFilter);

                IntentFilter filterBliuetooth = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                mContext.registerReceiver(ReceiveBatteryDataBroadcast, filterBliuetooth);

                // Refreshes the icons, because radio or settings state may have changed during the
                // 5 s delay.
                getInitControlState();
            }
        }, 5000);


    }


    /**
     * Moves the screen timeout one step around the cycle 15 s, 30 s, 1 min, 2 min, 5 min, 10 min
     * and back to 15 s. Any value outside the cycle resets to 15 s. For example, 60000 ms reads as
     * 60, becomes 120 and is written back as 120000 ms.
     */
    public void screenlockTime() {
        int timeout = DeviceUtils.getScreenTimeoutInMillis() / 1000;

        if (timeout == 15)
            timeout = 30;  //30seconds
        else if (timeout == 30)
            timeout = 60;  //1min
        else if (timeout == 60)
            timeout = 120;  //2min
        else if (timeout == 120)
            timeout = 300;  //5min
        else if (timeout == 300)
            timeout = 600;  //10min
        else if (timeout == 600)
            timeout = 15;  //15seconds
        else
            timeout = 15;

        if (timeout >= 0) {
            // The system setting is in milliseconds, so seconds are multiplied by 1000, and then
            // the icon is redrawn from the new value.
            DeviceUtils.setScreenTimeOut(mContext.getContentResolver(), timeout * 1000);
            setScreenlockTime();

        }

    }


    /**
     * Steps brightness to the lowest value of the next band: 27, 65, 129, 193, then 255. From 255,
     * or any value outside 0–254, it writes mode 1 with 26. For example, 100 lies in 65–128,
     * becomes 129, and the icon then shows 50%.
     */
    public void BrightnessChange() {
        int CurrentBrightness = DeviceUtils.getScreenBrightness();

        if (CurrentBrightness >= 0 && CurrentBrightness <= 26) {   // auto to 10%
            DeviceUtils.setScreenBrightness(mContext.getContentResolver(), 0, 27);
        } else if (CurrentBrightness >= 27 && CurrentBrightness <= 64) {   // 10% to 25%
            DeviceUtils.setScreenBrightness(mContext.getContentResolver(), 0, 65);
        } else if (CurrentBrightness >= 65 && CurrentBrightness <= 128) {   // 25% to 50%
            DeviceUtils.setScreenBrightness(mContext.getContentResolver(), 0, 129);
        } else if (CurrentBrightness >= 129 && CurrentBrightness <= 192) {   // 50% to 75%
            DeviceUtils.setScreenBrightness(mContext.getContentResolver(), 0, 193);
        } else if (CurrentBrightness >= 193 && CurrentBrightness <= 254) {   // 75% to 100%
            DeviceUtils.setScreenBrightness(mContext.getContentResolver(), 0, 255);
        } else { // default
            // Writing 26 places the value in the 0–26 band, so SetBrightnessIcon shows the auto
            // icon and the next tap moves to 27.
            DeviceUtils.setScreenBrightness(mContext.getContentResolver(), 1, 26); // auto mode
        }

        SetBrightnessIcon();
    }

    /**
     * Uses the same values as screenlockTime. A timeout outside the cycle shows the 15 s icon,
     * which matches the value screenlockTime resets to on the next tap.
     */
    public void setScreenlockTime() {
        int timeout = DeviceUtils.getScreenTimeoutInMillis() / 1000;
        if (timeout == 15)
            screenlock_control.setImageResource(R.drawable.lock_15sec);
        else if (timeout == 30)
            screenlock_control.setImageResource(R.drawable.lock_30sec);
        else if (timeout == 60)
            screenlock_control.setImageResource(R.drawable.lock_1min);
        else if (timeout == 120)
            screenlock_control.setImageResource(R.drawable.lock_2min);
        else if (timeout == 300)
            screenlock_control.setImageResource(R.drawable.lock_5min);
        else if (timeout == 600)
            screenlock_control.setImageResource(R.drawable.lock_10min);
        else
            screenlock_control.setImageResource(R.drawable.lock_15sec);
    }


    /**
     * Uses the same bands as BrightnessChange. Only 255 or an out-of-range value shows the 100%
     * icon, and 0–26 shows the auto icon.
     */
    public void SetBrightnessIcon() {

        int CurrentBrightness = DeviceUtils.getScreenBrightness();

        if (CurrentBrightness >= 0 && CurrentBrightness <= 26) {    // auto
            brightness_control.setImageResource(R.drawable.brightness_auto);
        } else if (CurrentBrightness >= 27 && CurrentBrightness <= 64) {    // 10%
            brightness_control.setImageResource(R.drawable.brightness_10);
        } else if (CurrentBrightness >= 65 && CurrentBrightness <= 128) {    // 25%
            brightness_control.setImageResource(R.drawable.brightness_25);
        } else if (CurrentBrightness >= 129 && CurrentBrightness <= 192) {    // 50%
            brightness_control.setImageResource(R.drawable.brightness_50);
        } else if (CurrentBrightness >= 193 && CurrentBrightness <= 254) {    // 75%
            brightness_control.setImageResource(R.drawable.brightness_75);
        } else {    //default
            brightness_control.setImageResource(R.drawable.brightness_100);
        }
    }


    /**
     * Registration errors are swallowed, so a failed registration leaves the battery display
     * unchanged.
     */
    synchronized public void CallBatteryBroadcast() {
        try {
            IntentFilter theFilter = new IntentFilter();
            theFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(batteryTimeBroadcast, theFilter);

        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        onclickbtn(v);
    }

    private void onclickbtn(View v) {
        switch (v.getId()) {
            case R.id.junk_file_layout:
                Intent intent = new Intent(mContext, CacheCleanerNewActivity.class);
                startActivity(intent);
                break;

            // Reads the live state on each tap instead of the cached flag. The icon and the
            // preference flip right away, before the Wi-Fi state broadcast arrives and sets them
            // again.
            case R.id.wifi_control:
                wifistate = DeviceUtils.getWifiState(mContext);
                bloothtoothstate = DeviceUtils.getBluetoothState();
                if (wifistate) {

                    DeviceUtils.turnOnWifi(mContext, false);
                    wifi_control.setImageResource(R.drawable.wifi_disble);
                    Utils.saveToPreference(mContext, "wifi", false);
                } else {

                    DeviceUtils.turnOnWifi(mContext, true);
                    wifi_control.setImageResource(R.drawable.wifi_enable);
                    Utils.saveToPreference(mContext, "wifi", true);
                }
                CallBatteryBroadcast();
                break;

            // Works like the Wi-Fi case. STATE_ON or STATE_OFF from the receiver later confirms
            // the new icon and preference.
            case R.id.bloothtooth_control:
                bloothtoothstate = DeviceUtils.getBluetoothState();
                wifistate = DeviceUtils.getWifiState(mContext);

                if (bloothtoothstate) {
                    DeviceUtils.turnOnBluetooth(false);
                    bloothtooth_control.setImageResource(R.drawable.bluethooth_disble);
                    Utils.saveToPreference(mContext, "bluetooth", false);
                } else {
                    DeviceUtils.turnOnBluetooth(true);
                    bloothtooth_control.setImageResource(R.drawable.bluethooth_enable);
                    Utils.saveToPreference(mContext, "bluetooth", true);
                }
                CallBatteryBroadcast();
                break;


            case R.id.sync_control:

                // Sync read and write failures are printed and the tap does nothing further.
                // CallBatteryBroadcast runs only when both calls succeed.
                try {

                    boolean SyncEnable = DeviceUtils.getSyncStatus(mContext);

                    if (SyncEnable) {
                        DeviceUtils.setSync(mContext, false);
                        sync_control.setImageResource(R.drawable.sync_disble);
                    } else {
                        DeviceUtils.setSync(mContext, true);
                        sync_control.setImageResource(R.drawable.sync_enable);
                    }

                    CallBatteryBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Without the modify-system-settings permission the tap only asks for it and changes
            // nothing. The battery registration runs either way.
            case R.id.screenlock_control:
                if (permission.getModifySystemPermissionState()) {
                    screenlockTime();
                } else {
                    permission.ModifySystemPermission();
                }
                CallBatteryBroadcast();

                break;

            case R.id.brightness_control:

                if (permission.getModifySystemPermissionState()) {
                    BrightnessChange();
                } else {
                    permission.ModifySystemPermission();
                }
                CallBatteryBroadcast();
                break;
        }
    }

    /**
     * Runs two 3 s animators together. Hour updates replace the text with the padded hour followed
     * by "h ", and minute updates append ": " plus the padded minute and "m". Before Honeycomb the
     * final values are shown at once in the same format.
     */
    private void startCountAnimation(int hValue, int newhValue, int mValue, int newmValue, final TextView txtView) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                ValueAnimator Houranimator = new ValueAnimator();
                Houranimator.setObjectValues(hValue, newhValue);
                Houranimator.setDuration(3000);
                Houranimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        txtView.setText(Utils.DigitPad((int) animation.getAnimatedValue()) + "h ");
                    }
                });

                ValueAnimator MinuteAnimator = new ValueAnimator();
                MinuteAnimator.setObjectValues(mValue, newmValue);
                MinuteAnimator.setDuration(3000);
                MinuteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        txtView.append(": " + Utils.DigitPad((int) animation.getAnimatedValue()) + "m");
                    }
                });

                AnimatorSet set = new AnimatorSet();
                set.playTogether(Houranimator, MinuteAnimator);
                set.start();

            } else {
                txtView.setText(Utils.DigitPad(newhValue) + "h : " + Utils.DigitPad(newmValue) + "m");
            }
        } catch (Exception e) {
            // Any failure while setting up or starting the animation shows its message as a toast
            // instead of propagating.
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Binds through the application context with BIND_AUTO_CREATE, so the service is created if it
     * is not running. The result comes back in mServiceConnection.
     */
    private void getCaches() {
        getActivity().getApplication().bindService(new Intent(getActivity(), CleanerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Uses 0 as the size until the service is connected. cache takes the first nonzero size and
     * keeps it afterwards, then the label shows the current size.
     */
    private void updateStorageUsage() {

        long cacheSize = 0;

        if (mCleanerService != null) {
            cacheSize = mCleanerService.getCacheSize();
        }


        if (cache == 0) {
            cache = cacheSize;
        }


        cachevalue = 1;
        updateStorageUsage(cacheSize);
    }


    private int cachevalue;

    /**
     * Formats the byte count as a short unit string, and wraps it for bidirectional text so the
     * number and its unit keep their order in right-to-left layouts.
     */
    public void updateStorageUsage(long size) {

        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        String sizeStr = bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(mContext, size));
        noOfTotalJunkTextView.setText(sizeStr);

    }


    @Override
    public void onScanStarted(Context context) {

        va_junk.setDisplayedChild(1);
    }

    @Override
    public void onScanProgressUpdated(Context context, int current, int max) {

    }

    @Override
    public void onScanCompleted(Context context, List<AppsListItem> apps) {
        // The isAdded check skips view updates once the fragment has been removed, since the views
        // and context may no longer be valid.
        if (isAdded()) {
            va_junk.setDisplayedChild(1);
            updateStorageUsage();
        }
    }

    @Override
    public void onCleanStarted(Context context) {
        if (isAdded()) {
            va_junk.setDisplayedChild(1);
        }
    }

    @Override
    public void onCleanCompleted(Context context, boolean cacheCleaned) {

    }


    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Sets this fragment as the listener before scanCache starts, so the scan callbacks
            // reach it. updateStorageUsage first shows the size the service already holds.
            mCleanerService = ((CleanerService.CleanerServiceBinder) service).getService();
            mCleanerService.setOnActionListener(BatteryFragmentWithCache.this);
            updateStorageUsage();
            mCleanerService.scanCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the listener and the reference, so updateStorageUsage falls back to 0 until
            // the next connection.
            mCleanerService.setOnActionListener(null);
            mCleanerService = null;
        }
    };


    /**
     * Posts group_id=1 and fills the promoted-apps list from the JSON reply. res starts as a
     * single space, so a failed request returns " " and onPostExecute skips parsing.
     */
    private class AdvertizeApps extends AsyncTask<Void, Integer, String> {
        private String res;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            res = " ";
            PutUtility put = new PutUtility();
            try {
                put.setParam("group_id", "1");
                res = put.postData("");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // Only a response that is not blank is parsed. It must contain status_code and msg,
            // and only status "1" goes on to read app_data.
            if (res != null && res != " " && !res.equals(" ")) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String status_code = jsonObject.getString("status_code");
                    jsonObject.getString("msg");


                    if (status_code.equalsIgnoreCase("1")) {
                        JSONArray data = jsonObject.getJSONArray("app_data");
                        advertizeApps.clear();
                        for (int i = 0; i < data.length(); i++) {
                            // Each entry must contain every key read below. A missing key throws
                            // JSONException, which ends the loop, and the adapter is not set for
                            // that response.
                            JSONObject json = data.getJSONObject(i);
                            AdvertizeAppsModel appModel = new AdvertizeAppsModel();
                            appModel.setApp_id(json.getString("app_id"));

                            appModel.setApp_name(json.getString("app_name"));
                            appModel.setApp_package_name(json.getString("app_package_name"));
                            appModel.setApp_group_id(json.getString("app_group_id"));

                            appModel.setApp_icon(json.getString("app_icon"));
                            appModel.setApp_icon_s3(json.getString("app_icon_s3"));


                            appModel.setApp_is_active(json.getString("app_is_active"));
                            appModel.setApp_order(json.getString("app_order"));
                            appModel.setApp_created(json.getString("app_created"));
                            advertizeApps.add(appModel);
                        }

                        // The adapter is created only when at least one app was parsed. An empty
                        // app_data leaves the recycler view as it was.
                        if (advertizeApps.size() > 0) {
                            advertizeAppsAdapter = new AdvertizeAppsAdapter(mContext, advertizeApps);
                            advertize_recyclerview.setAdapter(advertizeAppsAdapter);

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Builds an interstitial on the application context and shows it as soon as it has loaded.
     * WeatherDataInit calls this on each view creation, so each new view requests a new ad.
     */
    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getActivity().getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAds.loadAd(adRequest);
        interstitialAds.setAdListener(new ToastAdListener(getActivity().getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }


        });

    }
}
