/*
 * Runs a timed battery "optimizing" sequence. It closes background apps, lowers screen brightness,
 * shortens the screen timeout and turns off auto sync, then asks whether to turn off Wi-Fi and
 * Bluetooth. Each applied step adds minutes to extendedTime, and a summary panel shows the total
 * at the end. The steps chain through one Handler: each method schedules the next with
 * postDelayed, except the Wi-Fi and Bluetooth steps, which wait for a button tap. Alongside this,
 * a receiver registered only while the screen is resumed fills in the remaining battery time, an
 * AsyncTask loads a promoted-app list from a server, and an interstitial ad is requested on create
 * and shown once it loads.
 */
package com.melnolia.powerbooster.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.Animator;
import com.melnolia.powerbooster.Adapter.AdvertizeAppsAdapter;
import com.melnolia.powerbooster.Adapter.AdvertizeAppsModel;
import com.melnolia.powerbooster.Adapter.AppListAdapter;
import com.melnolia.powerbooster.Adapter.BackgroudAppModel;
import com.melnolia.powerbooster.Listener.CleanUpListener;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Receivers.BatteryTimeBroadcast;
import com.melnolia.powerbooster.Services.CleanUpTask;
import com.melnolia.powerbooster.Utils.DeviceUtils;
import com.melnolia.powerbooster.Utils.PutUtility;
import com.melnolia.powerbooster.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryOptimizingNew extends AppCompatActivity {
    public static final int EXTEND_REQUEST_CODE = 101;
    RecyclerView advertize_recyclerview;
    private LinearLayout advertize_layout, battery_timing, optimized_layout;
    private ProgressBar advertize_loader, backgroudapp_loader;
    private ArrayList<AdvertizeAppsModel> advertizeApps;
    private AdvertizeAppsAdapter advertizeAppsAdapter;
    private LinearLayout close_app_layout, optimizing_layout;
    private RecyclerView backgroudAppRecyclerView;
    private TextView battery_timing_hour, battery_timing_min, extended_hour, extended_min, scanning_items;
    private LinearLayout extend_time_layout, extended_time_layout;
    private TextView txt_extend_time;
    private LinearLayout extend_closeapp_layout;
    private LinearLayout extend_brigthness_layout;
    private LinearLayout extend_lockscreen_layout;
    private LinearLayout extend_sync_layout;
    private LinearLayout extend_wifi_layout;
    private LinearLayout wifi_skip_layout;
    private Button wifi_skip_button, wifi_turnoff_button;
    private LinearLayout extend_bluetooth_layout;
    private LinearLayout bluetooth_skip_layout;
    private Button bluetooth_skip_button, bluetooth_turnoff_button;
    private ImageView finish_icon;
    private InterstitialAd interstitialAds;
    /**
     * Running total of extra battery minutes credited by the steps. initViews sets it to 0,
     * closeApp sets it to 5, and each applied step then adds to it. TimeLayout counts up to its
     * current value, and FinishActivity splits it into hours and minutes.
     */
    int extendedTime;
    /** Runs the chain's delayed steps; whatever is still pending is dropped when the screen is destroyed. */
    private final Handler handler = new Handler();
    /**
     * Reads three string extras from the battery-time broadcast. Because equalsIgnoreCase is
     * called on BatteryStatus, that extra must be present in every matching intent.
     */
    BroadcastReceiver ReceiveBatteryDataBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BatteryTimeBroadcast.ACTION)) {
                String BatteryStatus = intent.getStringExtra("BatteryStatus");
                String BatteryTimeHour = intent.getStringExtra("BatteryTimeHour");
                String BatteryTimeMinute = intent.getStringExtra("BatteryTimeMinute");
                // While charging, the remaining-time row is hidden; otherwise the hour and minute
                // strings are shown as sent. This can also hide the row after FinishActivity has
                // made it visible.
                if (BatteryStatus.equalsIgnoreCase("Charging")) {
                    battery_timing.setVisibility(View.GONE);
                } else {
                    battery_timing.setVisibility(View.VISIBLE);
                    battery_timing_hour.setText(BatteryTimeHour);
                    battery_timing_min.setText(BatteryTimeMinute);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(BatteryTimeBroadcast.ACTION);
        // Registered only while in the foreground and paired with the unregister in onPause, so
        // broadcasts sent while paused never reach the views.
        registerReceiver(ReceiveBatteryDataBroadcast, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(ReceiveBatteryDataBroadcast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before initViews looks up views, and initViews
        // must bind every field before closeApp starts the chain that uses them.
        setContentView(R.layout.activity_battery_optimizing_new);
        firsttimeloadad();
        initViews();
        closeApp();
    }

    @Override
    protected void onDestroy() {
        // Clears every pending step, popup and reveal so no scheduled runnable touches the views
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binds every view the chain uses and starts the endless pulse on the finish icon. It also
     * launches the promoted-app download, which depends on advertizeApps, advertize_loader and
     * advertize_recyclerview being ready first.
     */
    public void initViews() {
        advertizeApps = new ArrayList<>();
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("Optimizing");
        finish_icon = (ImageView) findViewById(R.id.finish_icon);
        doYoyo(Techniques.Pulse, finish_icon);

        advertize_loader = (ProgressBar) findViewById(R.id.advertize_loader);
        advertize_recyclerview = (RecyclerView) findViewById(R.id.advertize_recyclerview);
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        advertize_recyclerview.setLayoutManager(layout);
        // execute() runs onPreExecute at once on this thread, so advertize_loader must already be
        // found above. The list must exist before onPostExecute clears it.
        new AdvertizeApps().execute();
        close_app_layout = (LinearLayout) findViewById(R.id.close_app_layout);
        backgroudapp_loader = (ProgressBar) findViewById(R.id.backgroudapp_loader);
        optimized_layout = (LinearLayout) findViewById(R.id.optimized_layout);
        battery_timing_hour = (TextView) findViewById(R.id.battery_timing_hour);
        battery_timing_min = (TextView) findViewById(R.id.battery_timing_min);
        extended_hour = (TextView) findViewById(R.id.extended_hour);
        extended_min = (TextView) findViewById(R.id.extended_min);
        battery_timing = (LinearLayout) findViewById(R.id.battery_timing);
        extended_time_layout = (LinearLayout) findViewById(R.id.extended_time_layout);
        advertize_layout = (LinearLayout) findViewById(R.id.advertize_layout);
        optimizing_layout = (LinearLayout) findViewById(R.id.optimizing_layout);
        // Resets the total; closeApp overwrites it with 5 straight away.
        extendedTime = 0;
        scanning_items = (TextView) findViewById(R.id.scanning_items);
        extend_time_layout = (LinearLayout) findViewById(R.id.extend_time_layout);
        txt_extend_time = (TextView) findViewById(R.id.txt_extend_time);
        extend_closeapp_layout = (LinearLayout) findViewById(R.id.extend_closeapp_layout);
        extend_brigthness_layout = (LinearLayout) findViewById(R.id.extend_brigthness_layout);
        extend_lockscreen_layout = (LinearLayout) findViewById(R.id.extend_lockscreen_layout);
        extend_sync_layout = (LinearLayout) findViewById(R.id.extend_sync_layout);
        extend_wifi_layout = (LinearLayout) findViewById(R.id.extend_wifi_layout);
        wifi_skip_layout = (LinearLayout) findViewById(R.id.wifi_skip_layout);
        wifi_skip_button = (Button) findViewById(R.id.wifi_skip_button);
        wifi_turnoff_button = (Button) findViewById(R.id.wifi_turnoff_button);
        extend_bluetooth_layout = (LinearLayout) findViewById(R.id.extend_bluetooth_layout);
        bluetooth_skip_layout = (LinearLayout) findViewById(R.id.bluetooth_skip_layout);
        bluetooth_skip_button = (Button) findViewById(R.id.bluetooth_skip_button);
        bluetooth_turnoff_button = (Button) findViewById(R.id.bluetooth_turnoff_button);
        backgroudAppRecyclerView = (RecyclerView) findViewById(R.id.backgroudAppRecyclerView);
        // Shows the closed background apps as icons in a six-column grid.
        GridLayoutManager manager = new GridLayoutManager(BatteryOptimizingNew.this, 6);
        backgroudAppRecyclerView.setLayoutManager(manager);

    }

    // Replays the animation on the view every time it ends, until the screen is finishing.
    public void doYoyo(final Techniques techniques, final View view) {
        // Each pass lasts 600 ms at a constant rate. onAnimationEnd starts a fresh pass, so the
        // pulse keeps running until isFinishing() turns true.
        YoYo.with(techniques)
                .duration(600)
                .interpolate(new LinearInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isFinishing()) doYoyo(techniques, view);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(view);
    }


    /**
     * First step of the chain. At 0 ms it shows the close-apps card and starts CleanUpTask. At
     * 5000 ms it hides the card and pops up the time gained. At 6500 ms it moves on to brightness.
     * The timing is fixed and does not wait for the cleanup result.
     */
    public void closeApp() {
        extend_closeapp_layout.setVisibility(View.VISIBLE);
        scanning_items.setText("Closing Backgroud Applications");
        Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                R.anim.zoom_enter);
        extend_closeapp_layout.startAnimation(animShow);
        CleanUpTask mCleanUpTask = new CleanUpTask(BatteryOptimizingNew.this);
        close_app_layout.setVisibility(View.VISIBLE);
        mCleanUpTask.setCleanerListener(new CleanUpListener() {
            @Override
            public void cleaningComplete(ArrayList<BackgroudAppModel> result) {
                // When the result list is empty, no adapter is set and the grid stays blank; the
                // timed chain carries on either way.
                if (result.size() > 0) {
                    final AppListAdapter backgroudAppListAdapter = new AppListAdapter(BatteryOptimizingNew.this, result);
                    backgroudAppRecyclerView.setAdapter(backgroudAppListAdapter);
                    // Both removals are timed from when the cleanup result arrives (3000 ms and
                    // 4000 ms later), not from the start of closeApp.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            backgroudAppListAdapter.removeAllItem();

                        }
                    }, 3000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            backgroudAppListAdapter.removeAllItem();

                        }
                    }, 4000);
                }
            }

            @Override
            public void progessUpdate(String msg) {

            }
        });
        mCleanUpTask.execute();
        // The 5 minutes are credited right after the task starts, whatever the number of apps it
        // ends up closing. So the popup at 5000 ms counts to 5.
        extendedTime = 5;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        R.anim.zoom_out);
                extend_closeapp_layout.startAnimation(animShow);
                extend_closeapp_layout.setVisibility(View.GONE);
                close_app_layout.setVisibility(View.GONE);
                TimeLayout(10);

            }
        }, 5000);

        // TimeLayout hides its popup 1500 ms after it is shown, so starting the next step at 6500
        // ms lets the 5000 ms popup finish first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                brignessSetting();

            }
        }, 6500);


    }

    /**
     * Acts only when the current brightness is between 65 and 255, the top of Android's 0–255
     * scale. For example, 200 is lowered and credited, while 40 skips straight to the timeout step
     * with no delay. An applied step shows its card, hides it and pops up the new total at 1500
     * ms, then moves on at 3000 ms.
     */
    public void brignessSetting() {
        scanning_items.setText("Optimizing Screen Brigthness");
        int currentBrightness = DeviceUtils.getScreenBrightness();
        if (currentBrightness >= 65 && currentBrightness <= 255) {
            DeviceUtils.setScreenBrightness(getContentResolver(), 0, 65);
            // The credit comes from DeviceUtils and is added on top of the 5 minutes from
            // closeApp.
            extendedTime = extendedTime + DeviceUtils.brightnessTimeCalculation();
            extend_brigthness_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                    R.anim.zoom_enter);
            extend_brigthness_layout.startAnimation(animShow);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                            R.anim.zoom_out);
                    extend_brigthness_layout.startAnimation(animShow);
                    extend_brigthness_layout.setVisibility(View.GONE);
                    TimeLayout(20);
                }
            }, 1500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenTimeoutSetting();
                }
            }, 3000);
        } else {
            screenTimeoutSetting();
        }

    }

    /**
     * The timeout is read in milliseconds and turned into whole seconds, and only 60 to 600
     * seconds are changed, to 30000 ms. For example, 120000 ms gives 120 and is applied, 15000 ms
     * gives 15 and is skipped, and 59999 ms truncates to 59 and is also skipped.
     */
    public void screenTimeoutSetting() {
        scanning_items.setText("Setting screen timeout");
        int timeout = DeviceUtils.getScreenTimeoutInMillis() / 1000;
        if (timeout >= 60 && timeout <= 600) {
            DeviceUtils.setScreenTimeOut(getContentResolver(), 30000);
            // Uses the same 1500 ms hide and popup, then 3000 ms next step, as the brightness
            // step.
            extendedTime = extendedTime + DeviceUtils.screenlockTimeCalculation();
            extend_lockscreen_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                    R.anim.zoom_enter);
            extend_lockscreen_layout.startAnimation(animShow);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                            R.anim.zoom_out);
                    extend_lockscreen_layout.startAnimation(animShow);
                    extend_lockscreen_layout.setVisibility(View.GONE);
                    TimeLayout(20);
                }
            }, 1500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncSetting();
                }
            }, 3000);
        } else {
            syncSetting();
        }

    }

    /**
     * Turns auto sync off only when DeviceUtils reports it on, crediting syncTimeCalculate
     * minutes. When sync is already off, it goes straight to Wi-Fi with no delay.
     */
    public void syncSetting() {
        scanning_items.setText("Turing Off Auto Sync");
        if (DeviceUtils.getSyncStatus(BatteryOptimizingNew.this)) {
            DeviceUtils.setSync(BatteryOptimizingNew.this, false);
            extendedTime = extendedTime + DeviceUtils.syncTimeCalculate();
            extend_sync_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                    R.anim.zoom_enter);
            extend_sync_layout.startAnimation(animShow);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                            R.anim.zoom_out);
                    extend_sync_layout.startAnimation(animShow);
                    extend_sync_layout.setVisibility(View.GONE);
                    TimeLayout(20);
                }
            }, 1500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiSetting();
                }
            }, 3000);
        } else {
            wifiSetting();
        }

    }

    /**
     * If Wi-Fi is on, it shows the card, then after 1000 ms slides in the skip and turn-off
     * buttons, and the chain stops until one is tapped. If Wi-Fi is off, it goes straight to
     * Bluetooth. The button listeners are attached in both cases.
     */
    public void wifiSetting() {
        scanning_items.setText("Wifi");
        final boolean wifistate = DeviceUtils.getWifiState(BatteryOptimizingNew.this);
        if (wifistate) {
            extend_wifi_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                    R.anim.zoom_enter);
            extend_wifi_layout.startAnimation(animShow);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    wifi_skip_layout.setVisibility(View.VISIBLE);
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                            R.anim.abc_slide_in_bottom);
                    wifi_skip_layout.startAnimation(animShow);
                }
            }, 1000);
        } else {
            bluetoothSetting();
        }
        // Skip hides the card and buttons at once, pops up the unchanged total, and starts
        // Bluetooth 3000 ms later.
        wifi_skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        R.anim.zoom_out);
                extend_wifi_layout.startAnimation(animShow);
                extend_wifi_layout.setVisibility(View.GONE);
                Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        R.anim.abc_slide_out_bottom);
                wifi_skip_layout.startAnimation(animShow1);
                wifi_skip_layout.setVisibility(View.GONE);
                TimeLayout(0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothSetting();
                    }
                }, 3000);

            }
        });
        wifi_turnoff_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One tap only: a second one would credit the time and run the rest of the chain again.
                view.setEnabled(false);
                // Turns Wi-Fi off through DeviceUtils and records "wifi" as false in preferences
                // before crediting a fixed 60 minutes.
                DeviceUtils.turnOnWifi(BatteryOptimizingNew.this, false);
                Utils.saveToPreference(BatteryOptimizingNew.this, "wifi", false);
                extendedTime = extendedTime + 60;
                // The same 1500 ms hide and popup, then 3000 ms next step, as the automatic steps;
                // here the next step is Bluetooth.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                                R.anim.zoom_out);
                        extend_wifi_layout.startAnimation(animShow);
                        extend_wifi_layout.setVisibility(View.GONE);
                        Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                                R.anim.abc_slide_out_bottom);
                        wifi_skip_layout.startAnimation(animShow1);
                        wifi_skip_layout.setVisibility(View.GONE);
                        TimeLayout(20);
                    }
                }, 1500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothSetting();
                    }
                }, 3000);

            }
        });

    }

    /**
     * Last optional step, built like wifiSetting. A tap on either button, or Bluetooth already
     * being off, leads to FinishActivity.
     */
    public void bluetoothSetting() {
        scanning_items.setText("Bluetooth");
        final boolean bloothtoothstate = DeviceUtils.getBluetoothState();
        if (bloothtoothstate) {
            extend_bluetooth_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                    R.anim.zoom_enter);
            extend_bluetooth_layout.startAnimation(animShow);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    bluetooth_skip_layout.setVisibility(View.VISIBLE);
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                            R.anim.abc_slide_in_bottom);
                    bluetooth_skip_layout.startAnimation(animShow);
                }
            }, 1000);
        } else {
            FinishActivity();
        }
        // Skip finishes at once with no popup, so the total shown is whatever was credited before
        // this step.
        bluetooth_skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        R.anim.zoom_out);
                extend_bluetooth_layout.startAnimation(animShow);
                extend_bluetooth_layout.setVisibility(View.GONE);
                Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        R.anim.abc_slide_out_bottom);
                bluetooth_skip_layout.startAnimation(animShow1);
                bluetooth_skip_layout.setVisibility(View.GONE);
                FinishActivity();

            }
        });
        bluetooth_turnoff_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One tap only: a second one would credit the time and finish again.
                view.setEnabled(false);
                // Turns Bluetooth off, records "bluetooth" as false in preferences and credits a
                // fixed 45 minutes; the summary follows 3000 ms later.
                DeviceUtils.turnOnBluetooth(false);
                Utils.saveToPreference(BatteryOptimizingNew.this, "bluetooth", false);
                extendedTime = extendedTime + 45;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                                R.anim.zoom_out);
                        extend_bluetooth_layout.startAnimation(animShow);
                        extend_bluetooth_layout.setVisibility(View.GONE);
                        Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                                R.anim.abc_slide_out_bottom);
                        bluetooth_skip_layout.startAnimation(animShow1);
                        bluetooth_skip_layout.setVisibility(View.GONE);
                        TimeLayout(20);
                    }
                }, 1500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FinishActivity();
                    }
                }, 3000);
            }
        });

    }


    /**
     * Hides the optimizing panel, then slides in the result panel, battery time, extended time and
     * promoted-app list at 500, 900, 1100 and 1300 ms. The extended-time text is set right away,
     * before its panel appears.
     */
    public void FinishActivity() {

        Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                R.anim.zoom_out);
        optimizing_layout.startAnimation(animShow);
        optimizing_layout.setVisibility(View.GONE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                optimized_layout.setVisibility(View.VISIBLE);
                Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        R.anim.abc_slide_in_bottom);
                optimized_layout.startAnimation(animShow1);
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shown whatever the charging state; a later battery broadcast reporting charging
                // hides it again.
                battery_timing.setVisibility(View.VISIBLE);
                Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        R.anim.abc_slide_in_bottom);
                battery_timing.startAnimation(animShow1);
            }
        }, 900);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                extended_time_layout.setVisibility(View.VISIBLE);
                Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        R.anim.abc_slide_in_bottom);
                extended_time_layout.startAnimation(animShow1);
            }
        }, 1100);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                advertize_layout.setVisibility(View.VISIBLE);
                Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        R.anim.abc_slide_in_bottom);
                advertize_layout.startAnimation(animShow1);
            }
        }, 1300);

        // Both operands are int, so the division truncates before widening to double. For example,
        // a total of 125 minutes gives 2 and 5, passed to Utils.DigitPad as 2 and 5.
        double hour = extendedTime / 60;
        double mainMInute = extendedTime % 60;

        extended_hour.setText(Utils.DigitPad((int) hour));
        extended_min.setText(Utils.DigitPad((int) mainMInute));
    }

    /**
     * Slides the "time gained" popup in from the left, starts counting from 0 at 500 ms, and
     * slides it out at 1500 ms. The count reads extendedTime when it starts, so credits added
     * before then are included.
     */
    public void TimeLayout(int progressPercentage) {
        extend_time_layout.setVisibility(View.VISIBLE);
        Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                android.R.anim.slide_in_left);
        extend_time_layout.startAnimation(animShow);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountAnimation(0, extendedTime, txt_extend_time);
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizingNew.this,
                        android.R.anim.slide_out_right);
                extend_time_layout.startAnimation(animShow);
                extend_time_layout.setVisibility(View.GONE);
            }
        }, 1500);

    }

    /**
     * Counts the text view from startValue to endValue over 400 ms, formatting each frame with
     * Utils.DigitPad. Any exception while setting up or starting the animator is shown to the user
     * as a toast.
     */
    private void startCountAnimation(int startValue, int endValue, final TextView txtView) {
        try {
            android.animation.ValueAnimator countAnimator = new android.animation.ValueAnimator();
            countAnimator.setObjectValues(startValue, endValue);
            countAnimator.setDuration(400);
            countAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                    // The animator was given Integer values, so getAnimatedValue returns an
                    // Integer that the cast unboxes.
                    txtView.setText(Utils.DigitPad((int) animation.getAnimatedValue()));
                }
            });
            countAnimator.start();

        } catch (Exception e) {
            Toast.makeText(BatteryOptimizingNew.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests an interstitial ad with the unit id from resources and shows it as soon as it
     * reports loaded. Failures go only to the ToastAdListener base class.
     */
    public void  firsttimeloadad() {
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAds.loadAd(request);

        interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
            public void onAdLoaded() {
                super.onAdLoaded();
                // show() is called only after isLoaded() confirms the ad is ready.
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

    /**
     * Fetches the promoted-app list from the server in the background and fills
     * advertize_recyclerview on the UI thread. The loader is shown before the request and hidden
     * on every outcome.
     */
    private class AdvertizeApps extends AsyncTask<Void, Integer, String> {
        private String res;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            advertize_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty when the request throws, so onPostExecute gets "". That fails JSON
            // parsing and ends in the JSONException branch, which hides the loader.
            res = "";
            PutUtility put = new PutUtility();
            try {
                // The only parameter sent is group_id with the value "1".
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
            // A null or single-space response hides the loader without parsing anything.
            if (res != null && res != " " && !res.equals(" ")) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String status_code = jsonObject.getString("status_code");
                    // The value is discarded, but getString throws JSONException if "msg" is
                    // missing, which sends the whole response to the catch.
                    jsonObject.getString("msg");
                    // Only a status_code of "1" (any case) is parsed further; any other value just
                    // hides the loader.
                    if (status_code.equalsIgnoreCase("1")) {
                        advertize_loader.setVisibility(View.GONE);
                        JSONArray data = jsonObject.getJSONArray("app_data");
                        // Clears the list first so it holds only this response's entries.
                        advertizeApps.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json = data.getJSONObject(i);
                            AdvertizeAppsModel appModel = new AdvertizeAppsModel();
                            // Each entry must contain all nine keys. One missing key throws
                            // JSONException, and because the adapter is set only after the loop,
                            // nothing from the response is shown.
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
                        // An empty app_data array leaves the list without an adapter, so it shows
                        // nothing.
                        if (advertizeApps.size() > 0) {
                            advertizeAppsAdapter = new AdvertizeAppsAdapter(getApplicationContext(), advertizeApps);
                            advertize_recyclerview.setAdapter(advertizeAppsAdapter);
                        }
                        advertize_loader.setVisibility(View.GONE);
                    } else {
                        advertize_loader.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    advertize_loader.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else {
                advertize_loader.setVisibility(View.GONE);
            }

        }
    }

}
