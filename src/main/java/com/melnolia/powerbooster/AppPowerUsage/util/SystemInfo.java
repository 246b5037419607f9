package com.melnolia.powerbooster.AppPowerUsage.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Names, icons and ids of the apps behind a uid.
 */
public class SystemInfo {

    private static final SystemInfo INSTANCE = new SystemInfo();

    public static SystemInfo getInstance() {
        return INSTANCE;
    }

    /**
     * A shared uid is represented by its first package only. This returns null when the uid has no
     * package or the info can't be read.
     */
    private ApplicationInfo appInfo(int uid, PackageManager pm) {
        String[] packages = pm.getPackagesForUid(uid);
        if (packages == null || packages.length == 0) return null;
        try {
            return pm.getApplicationInfo(packages[0], 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's label, or the uid's own name when no app holds it. */
    public String getUidName(int uid, PackageManager pm) {
        ApplicationInfo info = appInfo(uid, pm);
        if (info != null) return pm.getApplicationLabel(info).toString();
        String name = pm.getNameForUid(uid);
        // The name is never null; it falls back to "uid " and the number, e.g. "uid 1000".
        return name != null ? name : "uid " + uid;
    }

    public Drawable getUidIcon(int uid, PackageManager pm) {
        ApplicationInfo info = appInfo(uid, pm);
        // A uid with no readable app gets the system's default activity icon.
        return info != null ? pm.getApplicationIcon(info) : pm.getDefaultActivityIcon();
    }

    /** "package@uid", or null when the uid has no package. */
    public String getAppId(int uid, PackageManager pm) {
        ApplicationInfo info = appInfo(uid, pm);
        return info != null ? info.packageName + "@" + uid : null;
    }
}
