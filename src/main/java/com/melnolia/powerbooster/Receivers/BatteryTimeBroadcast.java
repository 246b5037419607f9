/*
 * Turns a battery-status intent into an estimated hours-and-minutes figure and rebroadcasts it
 * under ACTION with percentage, status and time extras. onReceive reads the wifi and bluetooth
 * flags from preferences. showSuccessfulBroadcast then keeps a running average of current samples,
 * scales the device's design capacity from getBatteryCapacity by the level, and picks a charging
 * or discharge formula from getStatusString. The discharge path adds fixed minute bonuses and
 * DeviceUtils estimates before splitting the total into hours and minutes. Nothing is sent when
 * the intent reports no battery present.
 */
package com.melnolia.powerbooster.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.melnolia.powerbooster.Utils.DeviceUtils;
import com.melnolia.powerbooster.Utils.PowerProfile;
import com.melnolia.powerbooster.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BatteryTimeBroadcast extends BroadcastReceiver {
	/**
	 * Defining Constants for broadcasting Data
	 */
	public static final String ACTION = "com.jksol.batterysaverapp.GET_BATTERY_DATA";
	/**
	 * Level used for the energy calculation, copied from level after scale normalisation.
	 */
	private float btlevel;

	private PowerProfile powerProfile;

	private boolean wifi, bluetooth;

	/**
	 * Estimated time in hours with a fractional part, overwritten on each broadcast that reaches a
	 * time branch.
	 */
	private double duration;

	/**
	 * Outgoing intent, rebuilt on every onReceive so extras put by an earlier run are not carried
	 * into the next.
	 */
	private Intent DataSendBroadcast;

	/**
	 * Every current sample this receiver object has seen; the average is taken over the whole
	 * list, so it grows with each broadcast the same instance handles.
	 */
	List<Number> currentSamples = new ArrayList<>();
	int DisplayBatteryLevel;
	/**
	 * Battery level as a percentage once normalised; holds the raw extra value until then.
	 */
	float level;

	@Override
	public void onReceive(Context context, Intent intent) {
		/**
		 * Defining Broadcasting Intent for battery related stuff
		 */
		DataSendBroadcast = new Intent(ACTION);

		// Read on each broadcast so a preference change applies to the next estimate; the
		// discharge path adds 60 minutes when wifi is false and 45 when bluetooth is false.
		wifi = (boolean) Utils.getValueFromPreference(context, Boolean.class, "wifi", false);
		bluetooth = (boolean) Utils.getValueFromPreference(context, Boolean.class, "bluetooth", false);

		showSuccessfulBroadcast(context, intent);
	}

	private void showSuccessfulBroadcast(Context context, Intent intent) {
		double avgCurr = 0.00;

		// the voltage extra is used as the current sample
		int current = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
		level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		// Raw level extra, sent unchanged as BatteryPercentage whatever the scale is.
		DisplayBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

		// Without a battery present no extras are filled and nothing is sent.
		if (isPresent) {

			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int status = intent.getIntExtra("status", 0);

			// use the data gathered to determine current battery level
			if (rawlevel >= 0 && scale > 0) {
				// Integer division happens before the float assignment, so 45 of 100 gives 45 and
				// 1 of 3 gives 33.
				level = rawlevel * 100 / scale;
			}

			btlevel = level;
			// Capacity in mAh times the level fraction, e.g. 3000 mAh at 45 gives 1350; a capacity
			// of 0 from a failed lookup makes this 0.
			double energyLeftInmAh = getBatteryCapacity(context) * btlevel * 0.01;

			currentSamples.add(current);

			Integer currentSum = 0;
			// The list always holds at least the sample just added, so the average divides by a
			// size of one or more.
			if (!currentSamples.isEmpty()) {
				for (Number curr : currentSamples) {
					currentSum += (int) curr;
				}
				avgCurr = (double) currentSum / (double) currentSamples.size();
			}

			double d = getBatteryCapacity(context) / 1000;

			// With 1350 of 3000 mAh this is 1.35, and the remaining room on the next line is 1.65.
			double ChargeLeftInmAh = energyLeftInmAh / 1000;
			double DischargeLeftInmAh = ((getBatteryCapacity(context) - energyLeftInmAh) / 1000);

			DataSendBroadcast.putExtra("BatteryPercentage", DisplayBatteryLevel);

			// Only the Charging label selects this branch; Full, Not Charging, Discharging and
			// Unknown all use the discharge estimate.
			if (getStatusString(status).equals("Charging")) {
				// With 1.65 of room and an average sample of 4000, 1.65 / 0.4 gives 4.125; at 45%
				// the duration is 1.85625, sent as hour 1 and minute 51.
				double BatteryTime = DischargeLeftInmAh / (avgCurr / 10000);
				float diff = level / 100;

				duration = (diff * BatteryTime);

				double fractionalpart = duration % 1;
				double minutes = fractionalpart * 60;
				double integralpart = duration - fractionalpart;

				DataSendBroadcast.putExtra("BatteryStatus", "Charging");
				DataSendBroadcast.putExtra("BatteryTimeHour", Utils.DigitPad((int) integralpart));
				DataSendBroadcast.putExtra("BatteryTimeMinute", Utils.DigitPad((int) minutes));

				context.sendBroadcast(DataSendBroadcast);
			} else {

				// With 1.35 left, an average of 4000 and 45%: 1.35 / 0.4 * 0.45 = 1.51875 hours,
				// i.e. 1 hour and 31.125 minutes.
				duration = (ChargeLeftInmAh / (avgCurr / 10000)) * (level / 100);

				double fractionalpart = duration % 1;
				double minutes = fractionalpart * 60;
				double integralpart = duration - fractionalpart;
				// Hours and minutes are each multiplied by four, so 1 hour 31.125 minutes gives
				// 240 + 124.5 = 364.5 minutes.
				double TotalTimeMin = (integralpart * 60) * 4 + (minutes * 4);

				double TotalTimeWithSettings, onlyOnbatteryMinute, wifiTime, bluetoothTime, syncTime, brightnessTime,
						screenlockTime;

				onlyOnbatteryMinute = 60;

				try {

					// A false flag adds its fixed bonus, a true flag adds nothing.
					wifiTime = wifi == true ? 0 : 60;
					bluetoothTime = bluetooth == true ? 0 : 45;
					syncTime = DeviceUtils.syncTimeCalculate();
					brightnessTime = DeviceUtils.brightnessTimeCalculation();
					screenlockTime = DeviceUtils.screenlockTimeCalculation();

					TotalTimeWithSettings = onlyOnbatteryMinute + TotalTimeMin + wifiTime + bluetoothTime + syncTime
							+ brightnessTime + screenlockTime;

				} catch (Exception e) {

					// If any estimate in the try block throws, the wifi and bluetooth figures come
					// from DeviceUtils instead of the preference flags, and the other three are
					// computed again.
					wifiTime = DeviceUtils.wifiTimeCalculate();
					bluetoothTime = DeviceUtils.bluetoothTimeCalculate();
					syncTime = DeviceUtils.syncTimeCalculate();
					brightnessTime = DeviceUtils.brightnessTimeCalculation();
					screenlockTime = DeviceUtils.screenlockTimeCalculation();

					TotalTimeWithSettings = onlyOnbatteryMinute + TotalTimeMin + wifiTime + bluetoothTime + syncTime
							+ brightnessTime + screenlockTime;

				}

				// Total minutes split by division and modulo, e.g. 484.5 gives 8.075 hours and 4.5
				// minutes, sent as 8 and 4 after the int casts.
				double TotalTimeHour = TotalTimeWithSettings / 60;
				double mainMInute = (TotalTimeWithSettings % 60);

				DataSendBroadcast.putExtra("BatteryStatus", "Discharge");
				DataSendBroadcast.putExtra("BatteryTimeHour", Utils.DigitPad((int) TotalTimeHour));
				DataSendBroadcast.putExtra("BatteryTimeMinute", Utils.DigitPad((int) mainMInute));
				context.sendBroadcast(DataSendBroadcast);

			}
		}
	}

	/**
	 * Maps a BatteryManager status code to a label; any unlisted code, including the 0 used when
	 * the status extra is missing, yields Unknown.
	 */
	private String getStatusString(int status) {
		String str = "Unknown";
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			str = "Charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			str = "Discharging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			str = "Full";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			str = "Not Charging";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * Reads the design capacity in mAh through reflection on the internal PowerProfile class and
	 * its battery.capacity entry; if construction or the call fails, the stack trace is printed
	 * and 0 is returned.
	 */
	public double getBatteryCapacity(Context context) {
		Object profile = null;

		try {
			profile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class)
					.newInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		double batteryCapacity = 0;

		try {
			batteryCapacity = (Double) Class.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", java.lang.String.class).invoke(profile, "battery.capacity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return batteryCapacity;
	}
}
