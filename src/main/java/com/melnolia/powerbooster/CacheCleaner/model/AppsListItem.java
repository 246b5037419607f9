/*
 * An immutable record of one app with cache: the package, label, icon and summed bytes found by
 * CleanerService's scan. The list adapter reads it to show rows and to sort them.
 */
package com.melnolia.powerbooster.CacheCleaner.model;

import android.graphics.drawable.Drawable;

/**
 * An app holding cache: its package, label, icon and the bytes of cache found.
 */
public class AppsListItem {

    private final String mPackageName;
    private final String mApplicationName;
    private final Drawable mIcon;
    /**
     * The scan creates items only when the size is above 0; the constructor itself checks nothing.
     */
    private final long mCacheSize;

    public AppsListItem(String packageName, String applicationName, Drawable icon, long cacheSize) {
        mPackageName = packageName;
        mApplicationName = applicationName;
        mIcon = icon;
        mCacheSize = cacheSize;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public Drawable getApplicationIcon() {
        return mIcon;
    }

    public long getCacheSize() {
        return mCacheSize;
    }
}
