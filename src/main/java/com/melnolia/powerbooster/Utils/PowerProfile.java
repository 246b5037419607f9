package com.melnolia.powerbooster.Utils;

/**
 * Placeholder type for BatteryTimeBroadcast's unused field; the capacity is read through the
 * system's own PowerProfile.
 */
public class PowerProfile {
}
