/*
 * scanCache walks the installed apps on a worker thread, sums the bytes in each app's cache
 * folders and reports progress after every app. It then hands the apps that have any cache to the
 * listener. cleanCache deletes the contents of the same folders and reports success only if no
 * bytes are left. Both methods store their total in mCacheSize and set a busy flag, which stays
 * true from the call until the completion callback. A client binds, gets the service from
 * CleanerServiceBinder, sets a listener and then calls the methods, which don't check the busy
 * flags themselves.
 */
package com.melnolia.powerbooster.CacheCleaner.model;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Bound service that finds and clears the cache this app can reach: every installed app's cache
 * folder on shared storage (Android/data/&lt;package&gt;/cache) and this app's own cache folders.
 * Work runs off the main thread; the listener hears of it on the main thread.
 */
public class CleanerService extends Service {

    /**
     * Every callback passes this service as the context. If no listener is set, the events are
     * dropped.
     */
    public interface OnActionListener {
        void onScanStarted(Context context);

        void onScanProgressUpdated(Context context, int current, int max);

        void onScanCompleted(Context context, List<AppsListItem> apps);

        void onCleanStarted(Context context);

        void onCleanCompleted(Context context, boolean succeeded);
    }

    /**
     * getService hands back the service object itself, so this binder serves clients in the same
     * process.
     */
    public class CleanerServiceBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }

    private final CleanerServiceBinder mBinder = new CleanerServiceBinder();
    /**
     * Holds a single listener. A new one replaces the old, and each event goes to whichever
     * listener is set when it fires.
     */
    private OnActionListener mOnActionListener;
    private boolean mIsScanning;
    private boolean mIsCleaning;
    /**
     * Holds the bytes counted by the last scan, or the bytes left after the last clean. It is 0
     * until either one finishes, and it is written on the worker thread.
     */
    private long mCacheSize;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public boolean isScanning() {
        return mIsScanning;
    }

    public boolean isCleaning() {
        return mIsCleaning;
    }

    public long getCacheSize() {
        return mCacheSize;
    }

    /**
     * Reports whether WRITE_EXTERNAL_STORAGE is granted. scanCache and cleanCache don't call it.
     */
    public static boolean canCleanExternalCache(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void scanCache() {
        // Set before the task starts and cleared in onPostExecute, so isScanning is true for the
        // whole scan, including the moment just before the final callback.
        mIsScanning = true;
        new AsyncTask<Void, Integer, List<AppsListItem>>() {
            @Override
            protected void onPreExecute() {
                if (mOnActionListener != null) mOnActionListener.onScanStarted(CleanerService.this);
            }

            @Override
            protected List<AppsListItem> doInBackground(Void... voids) {
                PackageManager pm = getPackageManager();
                List<ApplicationInfo> apps = pm.getInstalledApplications(0);
                List<AppsListItem> found = new ArrayList<>();
                long total = 0;
                for (int i = 0; i < apps.size(); i++) {
                    ApplicationInfo app = apps.get(i);
                    long size = 0;
                    // Adds up the size of every folder from cacheFolders. A folder that doesn't
                    // exist adds 0 through sizeOf.
                    for (File folder : cacheFolders(app.packageName)) size += sizeOf(folder);
                    if (size > 0) {
                        found.add(new AppsListItem(app.packageName, pm.getApplicationLabel(app).toString(),
                                pm.getApplicationIcon(app), size));
                        total += size;
                    }
                    // Progress counts every app, including those with no cache: with 120 apps the
                    // listener hears 1 of 120 up to 120 of 120.
                    publishProgress(i + 1, apps.size());
                }
                // Stored before onPostExecute runs, so getCacheSize is already current when
                // onScanCompleted fires.
                mCacheSize = total;
                return found;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (mOnActionListener != null) {
                    mOnActionListener.onScanProgressUpdated(CleanerService.this, values[0], values[1]);
                }
            }

            @Override
            protected void onPostExecute(List<AppsListItem> apps) {
                mIsScanning = false;
                if (mOnActionListener != null) mOnActionListener.onScanCompleted(CleanerService.this, apps);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cleanCache() {
        // Same life span as mIsScanning: set here and cleared only in onPostExecute.
        mIsCleaning = true;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (mOnActionListener != null) mOnActionListener.onCleanStarted(CleanerService.this);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                long left = 0;
                for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
                    for (File folder : cacheFolders(app.packageName)) {
                        File[] children = folder.listFiles();
                        // Only the folder's contents are deleted; the cache folder itself stays.
                        if (children != null) for (File child : children) delete(child);
                        // Measured after deleting, so anything that couldn't be removed counts
                        // toward left.
                        left += sizeOf(folder);
                    }
                }
                mCacheSize = left;
                // Success means 0 bytes are left in all folders; a single 1-byte file that can't
                // be deleted makes the result false.
                return left == 0;
            }

            @Override
            protected void onPostExecute(Boolean succeeded) {
                mIsCleaning = false;
                if (mOnActionListener != null) mOnActionListener.onCleanCompleted(CleanerService.this, succeeded);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The app's cache folder on shared storage, and for this app its own cache folders too. */
    private Set<File> cacheFolders(String packageName) {
        Set<File> folders = new LinkedHashSet<>();
        // Paths are made canonical so one folder reached by two paths lands in the set once. For
        // this app, the shared-storage path and getExternalCacheDir may be the same folder, and it
        // is then measured and cleared only once.
        folders.add(canonical(new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache")));
        if (packageName.equals(getPackageName())) {
            folders.add(canonical(getCacheDir()));
            // getExternalCacheDir returns null when shared storage isn't available, so that folder
            // is then skipped.
            if (getExternalCacheDir() != null) folders.add(canonical(getExternalCacheDir()));
        }
        return folders;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            // If the path can't be resolved, the absolute path is used instead, and two paths to
            // the same folder may then both stay in the set.
            return file.getAbsoluteFile();
        }
    }

    /**
     * listFiles returns null for a plain file and for a folder that is missing or unreadable. A
     * file adds its length, anything else adds 0, and a folder adds the sizes of its children,
     * counted recursively.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.isFile() ? file.length() : 0;
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    /**
     * Deletes depth first so each folder is empty before its own delete. The result of delete is
     * ignored; any failure shows up in the size check that follows.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
