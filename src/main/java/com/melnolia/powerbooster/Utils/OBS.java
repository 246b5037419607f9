/*
 * Application subclass that stores itself in a static field during onCreate, builds the power
 * usage counter there once, and creates one Volley image loader lazily on the first getImageLoader
 * call. Both getters return the same object on every call, and getInstance and getCounterService
 * return null if called before onCreate has run.
 */
package com.melnolia.powerbooster.Utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.melnolia.powerbooster.AppPowerUsage.service.UsageCounter;
import com.melnolia.powerbooster.service.ICounterService;

/**
 * The Application: hands out the running instance, one image loader over one request queue, and
 * the power usage counter.
 */
public class OBS extends Application {

    private static OBS mInstance;
    private ImageLoader mImageLoader;
    private ICounterService mCounterService;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mCounterService = new UsageCounter(this);
    }

    public static OBS getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so that concurrent first calls can't each build their own request queue and
     * loader; every later call returns the stored loader.
     */
    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(this);
            // Keeps up to 20 decoded icons in memory.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            // The cache adapter only forwards Volley's lookups and stores to the LruCache by the
            // key Volley passes in.
            mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public ICounterService getCounterService() {
        return mCounterService;
    }
}
