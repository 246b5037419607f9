/*
 * Holds an app's name, package, icon and system flag for one row. It also holds a bar value and a
 * percent label, which setPercent computes together so the two stay in step.
 */
package com.melnolia.powerbooster.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * An app shown in the closed-apps grid or the power usage list, with its share of the energy.
 */
public class BackgroudAppModel {

    private String appName;
    private String packageName;
    private Drawable icon;
    /**
     * mProgress and mProgressText are set only by setPercent; until then they are 0 and null.
     */
    private int mProgress;
    private String mProgressText;
    private boolean systemApp;

    /**
     * This constructor sets nothing, so every field stays null, 0 or false until the setters run.
     */
    public BackgroudAppModel(Context context) {
    }

    public BackgroudAppModel(String appName, String packageName, Drawable icon) {
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /** progress sets the bar (0-100), percent the text, such as "75.0%". */
    public void setPercent(double progress, double percent) {
        // The bar value is rounded to the nearest int, so 74.6 becomes 75. The label keeps one
        // decimal, so 12.345 shows as "12.3%", and Locale.US keeps the decimal point a dot in
        // every device locale.
        mProgress = (int) Math.round(progress);
        mProgressText = String.format(Locale.US, "%.1f%%", percent);
    }

    public int getmProgress() {
        return mProgress;
    }

    public String getmProgressText() {
        return mProgressText;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
