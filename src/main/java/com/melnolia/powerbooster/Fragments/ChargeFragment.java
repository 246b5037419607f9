/*
 * Shows the battery percentage, charge state and time remaining, taken from broadcasts with the
 * BatteryTimeBroadcast.ACTION action, and loads an interstitial ad when its view is created.
 * onAttach schedules the receiver registration, onCreateView binds the views and starts the ad
 * load, and onDetach unregisters the receiver. Each broadcast updates the percentage text and two
 * images. While charging, it shows the hour and minute strings as sent. Otherwise it parses them
 * and animates from the values saved in preferences under lastHour and lastMin, then saves the new
 * values for the next broadcast.
 */
package com.melnolia.powerbooster.Fragments;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melnolia.powerbooster.Activity.ToastAdListener;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Receivers.BatteryTimeBroadcast;
import com.melnolia.powerbooster.Utils.Utils;

public class ChargeFragment extends Fragment {

    /**
     * View references are set in initViews and are read by the receiver, so a broadcast handled
     * before onCreateView would find them null.
     */
    private TextView battery_status, battery_perc, battery_timing;
    private ImageView battery_img, battery_level_img;
    private Context mContext;
    /**
     * Kept in a field so the listener can check and show this same instance once it has loaded.
     */
    private InterstitialAd interstitialAds;

    public ChargeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.charge_fragment, container, false);
        mContext = getActivity();

        initViews(view);
        firsttimeloadad();
        return view;
    }

    public void initViews(View view) {
        battery_level_img=(ImageView)view.findViewById(R.id.battery_level_img);
        battery_img = (ImageView) view.findViewById(R.id.battery_img);
        battery_perc = (TextView) view.findViewById(R.id.battery_perc);
        battery_timing = (TextView) view.findViewById(R.id.battery_timing);
        battery_status = (TextView) view.findViewById(R.id.battery_status);
    }


    /**
     * Runs on the main thread for each matching broadcast once onAttach's delayed registration has
     * run.
     */
    BroadcastReceiver ReceiveBatteryDataBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter already limits delivery to this action; the check still ignores any other
            // intent that reaches this receiver.
            if (BatteryTimeBroadcast.ACTION.equals(intent.getAction())) {
                String BatteryStatus = intent.getStringExtra("BatteryStatus");
                String BatteryTimeHour = intent.getStringExtra("BatteryTimeHour");
                String BatteryTimeMinute = intent.getStringExtra("BatteryTimeMinute");
                // A missing percentage extra reads as 1, which falls in the lowest image buckets.
                int BatteryPercentage = intent.getIntExtra("BatteryPercentage", 1);

                // A broadcast missing any string extra is dropped before any view changes, so the
                // percentage is not updated either.
                if (BatteryStatus == null || BatteryTimeHour == null || BatteryTimeMinute == null) {
                    return;
                }

                ChangeBatteryPercentage(BatteryPercentage);

                // The match ignores case, so "charging" and "CHARGING" also take this branch. Here
                // the strings are shown unparsed, for example "2h : 5m".
                if (BatteryStatus.equalsIgnoreCase("Charging")) {
                    battery_status.setText(getResources().getString(R.string.battery_charge_time_remaining));
                    battery_timing.setText(BatteryTimeHour + "h : " + BatteryTimeMinute + "m");
                } else {
                    int timeHour;
                    int timeMinute;
                    // Strings that are not integers after trimming, such as "" or "2.5", end the
                    // handler here, after the percentage has been updated but before the status
                    // text changes.
                    try {
                        timeHour = Integer.parseInt(BatteryTimeHour.trim());
                        timeMinute = Integer.parseInt(BatteryTimeMinute.trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    battery_status.setText(getResources().getString(R.string.battery_time_remaining));
                    // With nothing saved yet, both previous values are 0, so the first animation
                    // counts up from zero.
                    int lastHour = (int) Utils.getValueFromPreference(mContext, Integer.class, "lastHour", 0);
                    int lastMin = (int) Utils.getValueFromPreference(mContext, Integer.class, "lastMin", 0);

                    // The old values are read before the new ones are saved, so each animation
                    // starts where the previous discharge reading ended.
                    startCountAnimation(lastHour,timeHour,lastMin, timeMinute,battery_timing);

                    // Saving values
                    Utils.saveToPreference(mContext, "lastHour", timeHour);
                    Utils.saveToPreference(mContext, "lastMin", timeMinute);

                }
            }
        }
    };

    /**
     * Picks the battery image from five ranges and the step image from three. For example, 37
     * gives battery_fifty and step_1_completed, and 100 gives battery_hundread and
     * step_3_completed.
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

        // 50 falls in the first step even though it selects the 50–74 battery image.
        if (BatteryPercentage >= 0 && BatteryPercentage <= 50) {
            battery_level_img.setImageResource(R.drawable.step_1_completed);
        }
        else if (BatteryPercentage >= 51 && BatteryPercentage <= 99) {
            battery_level_img.setImageResource(R.drawable.step_2_completed);
        }
        else if (BatteryPercentage == 100) {
            battery_level_img.setImageResource(R.drawable.step_3_completed);
        }
        else {
            battery_level_img.setImageResource(R.drawable.battery_zero);
        }
    }

    /**
     * Animates hours and minutes over three seconds, both in the same TextView. On each hour frame
     * the hour listener replaces the text, and each minute frame the minute listener appends the
     * minute part after it.
     */
    private void startCountAnimation(int fromHo, int ToHo, int fromMin, int ToMin, final TextView txtView) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                ValueAnimator Houranimator = new ValueAnimator();
                Houranimator.setObjectValues(fromHo, ToHo);
                Houranimator.setDuration(3000);
                Houranimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // DigitPad is applied to every animated value. setObjectValues with
                        // Integer arguments makes getAnimatedValue return an Integer, which the
                        // cast unboxes.
                        txtView.setText(Utils.DigitPad((int) animation.getAnimatedValue()) + "h ");
                    }
                });
                ValueAnimator MinuteAnimator = new ValueAnimator();
                MinuteAnimator.setObjectValues(fromMin, ToMin);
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
                // Below Honeycomb the final values are written at once, with no animation.
                txtView.setText(Utils.DigitPad(ToHo) + "h : " + Utils.DigitPad(ToMin) + "m");
            }

        } catch (Exception e) {
            // Any exception from building or starting the animation is shown as a short toast of
            // its message.
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // If the fragment detaches before the five-second delay has run, nothing was
            // registered. unregisterReceiver then throws, and the exception is ignored here.
            mContext.unregisterReceiver(ReceiveBatteryDataBroadcast);
        } catch (Exception localException) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registration is deferred five seconds. mContext must already be set by onCreateView by
        // then. A fragment detached first registers nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity() is null once the fragment has detached.
                if (getActivity() == null) return;
                IntentFilter filter = new IntentFilter();
                filter.addAction(BatteryTimeBroadcast.ACTION);
                mContext.registerReceiver(ReceiveBatteryDataBroadcast, filter);
            }
        }, 5000);
    }

    /**
     * Loads an interstitial with the application context and the ad unit id from resources. The
     * listener shows the ad as soon as it loads, so the ad appears once per view creation if
     * loading succeeds.
     */
    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getActivity().getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        interstitialAds.loadAd(new AdRequest.Builder().build());
        interstitialAds.setAdListener(new ToastAdListener(getActivity().getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // isLoaded is checked again before show, since showing an unloaded interstitial
                // does nothing useful.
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
