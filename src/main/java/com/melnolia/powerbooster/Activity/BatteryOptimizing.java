/*
 * Runs a timed chain of battery-saving steps, each showing a card, changing one device setting
 * through DeviceUtils and adding to a running total of extended time. Control moves forward only
 * through the shared handler: closeApp posts the brightness step at 3000 ms, which posts screen
 * timeout, then sync, then Wi-Fi, and any step whose condition fails calls the next one directly.
 * The Wi-Fi and Bluetooth steps instead wait for a button tap before moving on. Each step's card
 * hides at 1500 ms while TimeLayout flashes the total, and FinishActivity returns the total to the
 * caller as a string extra.
 */
package com.melnolia.powerbooster.Activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melnolia.powerbooster.Misc.CircleProgressBarSimple;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Services.CleanUpTask;
import com.melnolia.powerbooster.Utils.DeviceUtils;
import com.melnolia.powerbooster.Utils.Utils;

public class BatteryOptimizing extends AppCompatActivity
{
    private TextView txt_extend_time;
    /**
     * Each step card is made visible when its step starts and set GONE either 1500 ms later or on
     * a button tap.
     */
    private LinearLayout extend_closeapp_layout,
            extend_brigthness_layout, extend_lockscreen_layout, extend_wifi_layout,
            extend_bluetooth_layout, extend_sync_layout, extend_time_layout;
    /**
     * Passed to setResult as the result code, not as a request code, so the caller sees 101 in
     * resultCode.
     */
    public static final int EXTEND_REQUEST_CODE = 101;
    /**
     * Replaced by a new instance on every firsttimeloadad call; the load listener reads this field
     * rather than the instance it was attached to, so a load callback checks and shows whichever
     * ad was created last.
     */
    private InterstitialAd interstitialAds;
    private LinearLayout wifi_skip_layout;
    private Button wifi_skip_button, wifi_turnoff_button;
    /**
     * Receives the absolute value handed to TimeLayout, not an increment.
     */
    private CircleProgressBarSimple circleProgressBar; // custom progress bar
    /**
     * Running total added by each step that changed a setting: 5 for closing apps, 60 for Wi-Fi,
     * 45 for Bluetooth, plus whatever DeviceUtils computes for brightness, timeout and sync. For
     * example, with only the close-apps, Wi-Fi and Bluetooth steps applied it ends at 5 + 60 + 45
     * = 110.
     */
    int extendedTime;
    /** Runs the chain's delayed steps; whatever is still pending is dropped when the screen is destroyed. */
    private final Handler handler = new Handler();
    private LinearLayout bluetooth_skip_layout;
    private Button bluetooth_skip_button, bluetooth_turnoff_button;


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_optimizing);
        // Order matters: initViews must bind every view field before closeApp starts the chain,
        // which touches them.
        initViews();
        closeApp();
    }

    @Override
    protected void onDestroy()
    {
        // A null token matches every runnable and message posted to this handler, so no pending
        // step runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void initViews()
    {
        // Reset here so the total starts at zero each time the views are built.
        extendedTime = 0;
        ImageView close_btn = (ImageView) findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        circleProgressBar = (CircleProgressBarSimple) findViewById(R.id.custom_progressBar);
        // Starts the ring at zero; later steps pass absolute values through TimeLayout.
        circleProgressBar.setProgressWithAnimation(0);
        circleProgressBar.setStrokeWidth(9);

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
    }

    /**
     * First step of the chain and the only one with no condition: it starts CleanUpTask, credits
     * 5, hides its card at 1500 ms with a progress of 10 and starts the brightness step at 3000
     * ms.
     */
    public void closeApp()
    {
        //show layout closeapp Layout
        extend_closeapp_layout.setVisibility(View.VISIBLE);
        Animation animShow = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
        extend_closeapp_layout.startAnimation(animShow);
        CleanUpTask mCleanUpTask = new CleanUpTask(BatteryOptimizing.this);
        mCleanUpTask.execute();
        extendedTime = extendedTime + 5;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.zoom_out);
                extend_closeapp_layout.startAnimation(animShow);
                extend_closeapp_layout.setVisibility(View.GONE);
                TimeLayout(10);
            }
        }, 1500);

        // Posted at 3000 ms, when the total panel from TimeLayout is also due to hide (1500 +
        // 1500).
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                brignessSetting();
            }
        }, 3000);
    }

    //brignessSetting
    public void brignessSetting()
    {
        int currentBrightness = DeviceUtils.getScreenBrightness();
        // Only a brightness from 65 to 255 is lowered; a value such as 40, or one above 255, skips
        // straight to the timeout step with no credit.
        if(currentBrightness < 65 || currentBrightness > 255)
            screenTimeoutSetting();
        else
        {
            DeviceUtils.setScreenBrightness(getContentResolver() , 0 , 65);
            extendedTime += DeviceUtils.brightnessTimeCalculation();
            extend_brigthness_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
            extend_brigthness_layout.startAnimation(animShow);

            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.zoom_out);
                    extend_brigthness_layout.startAnimation(animShow);
                    extend_brigthness_layout.setVisibility(View.GONE);
                    TimeLayout(20);
                }
            }, 1500);

            handler.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    screenTimeoutSetting();
                }
            }, 3000);
        }
    }

    //screenTimeoutSetting
    public void screenTimeoutSetting()
    {
        // The timeout is read in milliseconds and divided to seconds; only 60 to 600 s is
        // shortened, so 120000 ms gives 120 and is applied, while 30000 ms gives 30 and skips to
        // sync.
        int currentTimeOut = DeviceUtils.getScreenTimeoutInMillis() / 1000;
        if(currentTimeOut >= 60 && currentTimeOut <=600)
        {
            // 30000 ms is 30 s, below the 60 s lower bound, so a later pass skips this step.
            DeviceUtils.setScreenTimeOut(getContentResolver() , 30000);
            extendedTime += DeviceUtils.screenlockTimeCalculation();
            extend_lockscreen_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
            extend_lockscreen_layout.startAnimation(animShow);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.zoom_out);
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
        }
        else
            syncSetting();
    }

    public  void syncSetting()
    {
        // Starts an ad load before the sync check, so both branches load one.
        firsttimeloadad();

        // Turn Off working of Sync Setting if Sync is already on
        if(DeviceUtils.getSyncStatus(BatteryOptimizing.this))
        {
            // With sync now off, a later pass finds it off and skips this step.
            DeviceUtils.setSync(BatteryOptimizing.this, false);
            extendedTime += DeviceUtils.syncTimeCalculate();
            extend_sync_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
            extend_sync_layout.startAnimation(animShow);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.zoom_out);
                    extend_sync_layout.startAnimation(animShow);
                    extend_sync_layout.setVisibility(View.GONE);
                    TimeLayout(20);
                }
            }, 1500);
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    wifiSetting();
                }
            }, 3000);
        }
        else wifiSetting();
    }
    //Wifi setting
    public void wifiSetting()
    {
        // Read once; the listeners set below act on a tap regardless of this value.
        final boolean wifistate = DeviceUtils.getWifiState(BatteryOptimizing.this);



        // if wifi is on
        if(wifistate)
        {
            extend_wifi_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
            extend_wifi_layout.startAnimation(animShow);
            // The skip/turn-off row slides in 1000 ms after the card, and the chain pauses here
            // until one of its buttons is tapped.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    wifi_skip_layout.setVisibility(View.VISIBLE);
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.abc_slide_in_bottom);
                    wifi_skip_layout.startAnimation(animShow);
                }
            }, 1000);
        }

        else
        {
            // When Wi-Fi is off there is no button to wait for, so the chain moves on at once with
            // no credit or progress update.
            bluetoothSetting();
        }

        // Listeners are attached on every call, even when Wi-Fi was off and the row stays hidden;
        // each new listener replaces the previous one on the button.
        wifi_skip_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //zoom out layout
                Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.zoom_out);
                extend_wifi_layout.startAnimation(animShow);
                extend_wifi_layout.setVisibility(View.GONE);

                //slide out layout
                Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.abc_slide_out_bottom);
                wifi_skip_layout.startAnimation(animShow1);
                wifi_skip_layout.setVisibility(View.GONE);
                // Skipping gives no credit and passes 0 to TimeLayout, which hands it to the
                // progress bar.
                TimeLayout(0);
                // Bluetooth follows 3000 ms after the tap, leaving time for TimeLayout's 500 ms
                // count and its 1500 ms hide.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothSetting();
                    }
                }, 3000);
            }
        });

        wifi_turnoff_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // One tap only: a second one would credit the time and start Bluetooth again.
                view.setEnabled(false);
                DeviceUtils.turnOnWifi(BatteryOptimizing.this, false);
                Utils.saveToPreference(BatteryOptimizing.this, "wifi", false);
                // Fixed credit of 60, unlike the earlier steps, whose credit comes from
                // DeviceUtils.
                extendedTime += 60;
                // The card stays up for 1500 ms after the tap before hiding, matching the timed
                // steps.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.zoom_out);
                        extend_wifi_layout.startAnimation(animShow);
                        extend_wifi_layout.setVisibility(View.GONE);

                        //slide out layout
                        Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.abc_slide_out_bottom);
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

    //bluetooth setting
    public void bluetoothSetting()
    {
        // Same pattern as wifiSetting, but the step after this one is FinishActivity.
        boolean bloothtoothstate = DeviceUtils.getBluetoothState();

        // if bluetooth is on
        if(bloothtoothstate)
        {
            extend_bluetooth_layout.setVisibility(View.VISIBLE);
            Animation animShow = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
            extend_bluetooth_layout.startAnimation(animShow);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetooth_skip_layout.setVisibility(View.VISIBLE);
                    Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.abc_slide_in_bottom);
                    bluetooth_skip_layout.startAnimation(animShow);
                }
            }, 1000);
        }
        else
        {
            // With Bluetooth off the screen closes right away, and FinishActivity returns the
            // total built so far.
            FinishActivity();
        }

        bluetooth_skip_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each Bluetooth path loads an ad here and FinishActivity loads another, so one
                // tap starts two loads.
                firsttimeloadad();
                //zoom out layout
                Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.zoom_out);
                extend_bluetooth_layout.startAnimation(animShow);
                extend_bluetooth_layout.setVisibility(View.GONE);

                //slide out layout
                Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.abc_slide_out_bottom);
                bluetooth_skip_layout.startAnimation(animShow1);
                bluetooth_skip_layout.setVisibility(View.GONE);
                FinishActivity();
            }
        });

        bluetooth_turnoff_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One tap only: a second one would credit the time and finish again.
                v.setEnabled(false);
                firsttimeloadad();
                DeviceUtils.turnOnBluetooth(false);
                Utils.saveToPreference(BatteryOptimizing.this, "bluetooth", false);
                // Fixed credit of 45 for Bluetooth.
                extendedTime += 45;
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.zoom_out);
                        extend_bluetooth_layout.startAnimation(animShow);
                        extend_bluetooth_layout.setVisibility(View.GONE);

                        //slide out layout
                        Animation animShow1 = AnimationUtils.loadAnimation(BatteryOptimizing.this, R.anim.abc_slide_out_bottom);
                        bluetooth_skip_layout.startAnimation(animShow1);
                        bluetooth_skip_layout.setVisibility(View.GONE);
                        TimeLayout(20);
                    }
                }, 1500);

                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        // Runs at 3000 ms, when the hide that TimeLayout posted (1500 + 1500) is
                        // also due.
                        FinishActivity();
                    }
                }, 3000);
            }
        });
    }

    /**
     * End of the chain: it sends the total back as a String under "ExtendedTime" (110 becomes
     * "110") with 101 as the result code, then closes. overridePendingTransition right after
     * finish() sets the exit animation.
     */
    public void FinishActivity(){
        firsttimeloadad();
        Intent intent = new Intent();
        // The caller must parse the String back if it needs a number.
        intent.putExtra("ExtendedTime", String.valueOf(extendedTime));
        setResult(EXTEND_REQUEST_CODE, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.zoom_out);
    }

    /**
     * Shows the total panel, counts it up from 0 after 500 ms, and at 1500 ms hides it and sets
     * the ring to progressPercentage. The count reads extendedTime when it fires, so credit added
     * within those 500 ms is included.
     */
    public void TimeLayout(final int progressPercentage)
    {
        extend_time_layout.setVisibility(View.VISIBLE);
        Animation animShow = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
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
                Animation animShow = AnimationUtils.loadAnimation(BatteryOptimizing.this, android.R.anim.slide_out_right);
                extend_time_layout.startAnimation(animShow);
                extend_time_layout.setVisibility(View.GONE);
                circleProgressBar.setProgressWithAnimation(progressPercentage);
            }
        }, 1500);
    }

    /**
     * Animates from value1 to value2 over 400 ms as Integer values, formatting each frame with
     * Utils.DigitPad; with 0 and 110 the text climbs through intermediate values to 110.
     */
    private void startCountAnimation(int value1, int value2, final TextView txtView){
        try {
            ValueAnimator countAnimator = new ValueAnimator();
            countAnimator.setObjectValues(value1,value2);
            countAnimator.setDuration(400);
            countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    txtView.setText(Utils.DigitPad((int) valueAnimator.getAnimatedValue()));
                }
            });
            countAnimator.start();
        }catch (Exception e){
            // Any exception from building or starting the animator is shown as a toast instead of
            // stopping the step.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a new interstitial on the application context, requests an ad and shows it as soon
     * as it loads. It is called from syncSetting, both Bluetooth buttons and FinishActivity, so a
     * full run can start several loads.
     */
    public void firsttimeloadad(){
        interstitialAds = new InterstitialAd(this.getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAds.loadAd(adRequest);
        // The listener is set after loadAd is issued, and onAdLoaded checks isLoaded again before
        // calling show.
        interstitialAds.setAdListener(new ToastAdListener(this.getApplicationContext()){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failure only reaches the ToastAdListener handling; nothing in the chain waits
                // on the ad.
                super.onAdFailedToLoad(i);
            }
        });
    }
}
