/*
 * A settings screen that shows five notification options as on/off switch images, each backed by a
 * boolean preference that defaults to false. Tapping an option row flips its stored value and then
 * redraws its switch. The battery optimize option also schedules a reminder alarm, and the fixed
 * notification option starts the BatteryTrack service. Other rows open the store listing, compose
 * feedback mail, share the app or open About, and an interstitial ad load is tried on every
 * create.
 */
package com.melnolia.powerbooster.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Services.BatteryTrack;
import com.melnolia.powerbooster.Services.OptimizeNotification;
import com.melnolia.powerbooster.Utils.Utils;

import java.util.Calendar;

public class MenuActivity extends AppCompatActivity {
    /**
     * The same object as this, kept for building intents and getting system services.
     */
    private MenuActivity mContext;
    private InterstitialAd interstitialAds;
    private ImageView back_btn, lowbattery_onoff_img, optimize_onoff_img, battery_level_onoff,
            fixed_notification_onoff_img, fullcharge_onoff_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        mContext = this;
        firsttimeloadad();
        initView();
        initSetting();
    }

    private void initView() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lowbattery_onoff_img = (ImageView) findViewById(R.id.lowbattery_onoff);
        optimize_onoff_img = (ImageView) findViewById(R.id.optimize_onoff);
        battery_level_onoff = (ImageView) findViewById(R.id.battery_level_onoff);
        fixed_notification_onoff_img = (ImageView) findViewById(R.id.fixed_notification_onoff);
        fullcharge_onoff_img = (ImageView) findViewById(R.id.fullcharge_onoff);
    }

    /**
     * Runs after initView, because it draws onto the switch images found there. It also
     * reschedules the optimize reminder every time the screen opens with that option on.
     */
    private void initSetting() {

        boolean low_battery_notification = getMenu("low_battery_notification");
        onoffbtn(lowbattery_onoff_img, low_battery_notification);

        //Optimize Battery
        boolean battery_optimize_notification = getMenu("battery_optimize_notification");
        onoffbtn(optimize_onoff_img, battery_optimize_notification);
        startOptimizeNotification();

        // Battery level notification
        boolean battery_level_notification = getMenu("battery_level_notification");
        onoffbtn(battery_level_onoff, battery_level_notification);

        // Fixed notification
        boolean fixed_notification = getMenu("fixed_notification");
        onoffbtn(fixed_notification_onoff_img, fixed_notification);

        // Full Charge Notification
        boolean full_charge_notification = getMenu("full_charge_notification");
        onoffbtn(fullcharge_onoff_img, full_charge_notification);
    }


    // Schedules the optimize reminder 12 hours ahead when enabled
    public void startOptimizeNotification() {
        boolean battery_optimize_notification = getMenu("battery_optimize_notification");
        if (battery_optimize_notification) {
            Intent myintent = new Intent(mContext, OptimizeNotification.class);
            myintent.setAction("OptimizeBattery");
            // Request code 0 and the fixed action give an equal PendingIntent on every call, so
            // AlarmManager.set replaces the previously scheduled reminder instead of adding
            // another.
            PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, myintent, 0);
            AlarmManager alarmManager = (AlarmManager) (this.mContext.getSystemService(Context.ALARM_SERVICE));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Adding to HOUR_OF_DAY rolls over into the next day, so 20:00 becomes 08:00 the next
            // day.
            calendar.add(Calendar.HOUR_OF_DAY, 12);
            // Uses wall clock time and wakes the device when it fires. On API 19 and above, set
            // may deliver the alarm inexactly.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }


    /**
     * Each toggle reads the stored flag and writes its negation before redrawing, so the
     * preference, not the image, holds the state.
     */
    public void LayoutClick(View view) {
        switch (view.getId()) {

            case R.id.low_battery_noti_layout:
                boolean low_battery_notification = getMenu("low_battery_notification");
                if (low_battery_notification) {
                    saveMenu("low_battery_notification", false);
                    onoffbtn(lowbattery_onoff_img, false);
                } else {
                    saveMenu("low_battery_notification", true);
                    onoffbtn(lowbattery_onoff_img, true);
                }
                break;

            case R.id.battery_optimize_noti_layout:
                boolean battery_optimize_notification = getMenu("battery_optimize_notification");
                if (battery_optimize_notification) {
                    saveMenu("battery_optimize_notification", false);
                    onoffbtn(optimize_onoff_img, false);
                } else {
                    saveMenu("battery_optimize_notification", true);
                    onoffbtn(optimize_onoff_img, true);
                }
                // Runs after either change; when the option was just turned off, nothing is
                // scheduled.
                startOptimizeNotification();
                break;

            case R.id.battery_level_noti_layout:
                boolean battery_level_notification = getMenu("battery_level_notification");
                if (battery_level_notification) {
                    saveMenu("battery_level_notification", false);
                    onoffbtn(battery_level_onoff, false);

                } else {
                    saveMenu("battery_level_notification", true);
                    onoffbtn(battery_level_onoff, true);

                }
                break;

            case R.id.fixed_noti_layout:
                boolean fixed_notification = getMenu("fixed_notification");
                if (fixed_notification) {
                    saveMenu("fixed_notification", false);
                    onoffbtn(fixed_notification_onoff_img, false);

                } else {
                    saveMenu("fixed_notification", true);
                    onoffbtn(fixed_notification_onoff_img, true);

                }
                // The service is started after the new value is saved, whether the option was
                // turned on or off.
                Intent myIntent = new Intent(mContext, BatteryTrack.class);
                startService(myIntent);
                break;

            case R.id.full_charge_noti_layout:
                boolean full_charge_notification = getMenu("full_charge_notification");
                if (full_charge_notification) {
                    saveMenu("full_charge_notification", false);
                    onoffbtn(fullcharge_onoff_img, false);

                } else {
                    saveMenu("full_charge_notification", true);
                    onoffbtn(fullcharge_onoff_img, true);
                }

                break;


            case R.id.giverating:
                final String appPackageName = getPackageName();
                try {
                    // Opens the store app's listing, and falls back to the web listing when no
                    // activity can handle the market URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.feedback:
                Intent intent = new Intent(Intent.ACTION_SEND);
                String[] to = {"feedback@app.example"};
                intent.putExtra(Intent.EXTRA_EMAIL, to);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Battery Saver App Feedback");
                intent.setType("message/rfc822");
                // Limits the intent to one mail app package, so no chooser is shown.
                intent.setPackage("com.google.android.gm");
                startActivity(intent);
                break;

            case R.id.share_us:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                final String shareAppPackageName = getPackageName();
                try {
                    // The share text carries the listing link as a market URI string.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out my app at: "+ Uri.parse("market://details?id=" + shareAppPackageName));
                } catch (ActivityNotFoundException anfe) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out my app at: "+ Uri.parse("https://play.google.com/store/apps/details?id=" + shareAppPackageName));
                }

                sendIntent.setType("text/plain");
                // A chooser titled with the app name lets the user pick the target.
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_name)));
                break;

            case R.id.about_app:
                Intent about = new Intent(this, About.class);
                startActivity(about);
                break;

        }
    }

    private void saveMenu(String SettingName, boolean value) {
        Utils.saveToPreference(MenuActivity.this, SettingName, value);
    }

    /**
     * Reads a Boolean preference through Utils; a missing key yields false.
     */
    private boolean getMenu(String SettingName) {
        boolean value = (boolean) Utils.getValueFromPreference(this,
                Boolean.class, SettingName, false);
        return value;
    }

    /**
     * Only the drawable changes; the stored value is written separately by saveMenu.
     */
    private void onoffbtn(ImageView imgbtn, boolean isOn) {
        if (isOn) {
            imgbtn.setImageResource(R.drawable.switch_on);

        } else {
            imgbtn.setImageResource(R.drawable.switch_off);

        }
    }

    /**
     * Same behaviour as the cache cleaner's loader: the interstitial is shown as soon as it loads.
     */
    public void firsttimeloadad() {

        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequests = new AdRequest.Builder().build();
        interstitialAds.loadAd(adRequests);
        interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

}
