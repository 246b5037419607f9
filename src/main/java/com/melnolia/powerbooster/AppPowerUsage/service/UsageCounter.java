package com.melnolia.powerbooster.AppPowerUsage.service;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.melnolia.powerbooster.service.ICounterService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts each uid's energy from what the system reports of its use: the foreground time of its
 * packages in the window times the power that use draws on the CPU and the screen. The system's
 * own baseline draw over the same time can't be charged to any app and goes to the system uid.
 */
public class UsageCounter implements ICounterService {

    public static final int COMPONENT_CPU = 0;
    public static final int COMPONENT_SCREEN = 1;
    public static final int COMPONENT_SYSTEM = 2;
    /** Watts drawn by each component while an app is in use. */
    private static final double[] COMPONENT_WATTS = {0.35, 0.65, 0.05};

    /** Window lengths for window types 0 (minute), 1 (hour) and 2 (day); 3 is all that is kept. */
    private static final long[] WINDOW_MILLIS = {60000L, 3600000L, 86400000L};

    private final Context mContext;

    public UsageCounter(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public int getNoUidMask() {
        // Passing this mask leaves out the system's baseline draw, so only app uids come back.
        return 1 << COMPONENT_SYSTEM;
    }

    @Override
    public byte[] getUidInfo(int windowType, int ignoreMask) {
        long now = System.currentTimeMillis();
        // Any other window type, 3 included, starts at time 0 and takes all the stats kept.
        long begin = windowType >= 0 && windowType < WINDOW_MILLIS.length ? now - WINDOW_MILLIS[windowType] : 0;
        UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usm == null ? null : usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, begin, now);
        // If the service is missing or gives no list, the caller gets null rather than an empty
        // array.
        if (stats == null) return null;

        PackageManager pm = mContext.getPackageManager();
        // Several packages can share one uid, and their times add up under it. LinkedHashMap keeps
        // uids in the order they were first met.
        Map<Integer, Long> foreground = new LinkedHashMap<>();
        long allForeground = 0;
        for (UsageStats stat : stats) {
            long millis = stat.getTotalTimeInForeground();
            if (millis <= 0) continue;
            try {
                int uid = pm.getApplicationInfo(stat.getPackageName(), 0).uid;
                Long sum = foreground.get(uid);
                foreground.put(uid, (sum == null ? 0 : sum) + millis);
                // Only charged time is summed here, so an uninstalled package adds nothing to the
                // system share either.
                allForeground += millis;
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since; nothing to charge it to.
            }
        }

        List<UidInfo> infos = new ArrayList<>();
        for (Map.Entry<Integer, Long> entry : foreground.entrySet()) {
            // For example, 60 s in the foreground with nothing masked draws 0.35 + 0.65 = 1.0 W,
            // which gives 60 J.
            double energy = energy(entry.getValue(), ignoreMask, COMPONENT_CPU, COMPONENT_SCREEN);
            if (energy > 0) infos.add(new UidInfo(entry.getKey(), energy));
        }
        // The baseline is 0.05 W over the summed foreground time of all apps: 60 s gives 3 J.
        double systemEnergy = energy(allForeground, ignoreMask, COMPONENT_SYSTEM);
        if (systemEnergy > 0) infos.add(new UidInfo(Process.SYSTEM_UID, systemEnergy));
        // This also returns null when every component is masked out.
        if (infos.isEmpty()) return null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The result is written as one UidInfo[] object, and readers must cast to that type.
            // percentage is left at 0 here.
            out.writeObject(infos.toArray(new UidInfo[0]));
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Joules drawn over millis by the given components that ignoreMask doesn't leave out. */
    private static double energy(long millis, int ignoreMask, int... components) {
        double watts = 0;
        for (int component : components) {
            if ((ignoreMask & (1 << component)) == 0) watts += COMPONENT_WATTS[component];
        }
        return watts * millis / 1000.0;
    }
}
