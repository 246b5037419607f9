/*
 * Runs on an AsyncTask worker thread to list installed non-system apps other than this one, asking
 * ActivityManager to kill each one's background processes. It then hands the resulting models to a
 * CleanUpListener on the main thread. doInBackground delegates to
 * getApplicationListforbackgroundApps, while getBackgroudRunning and
 * getApplicationListforbackground run the same kill loop driven by running processes or return
 * only package names. The listener is stored and read under the task's own lock, so it must be set
 * before the task finishes for the result to be delivered.
 */
package com.melnolia.powerbooster.Services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.melnolia.powerbooster.Adapter.BackgroudAppModel;
import com.melnolia.powerbooster.Listener.CleanUpListener;

import java.util.ArrayList;
import java.util.List;

public class CleanUpTask extends AsyncTask<Void, String, ArrayList<BackgroudAppModel>> {

    /**
     * Used for system services and package lookups from the worker thread.
     */
    private Context mContext;
    /**
     * Set through setCleanerListener; while it is null the finished list is dropped.
     */
    private CleanUpListener mListener;

    private ArrayList<String> mResults;

    public CleanUpTask(Context context) {
        mContext = context;
        mResults = new ArrayList<>();
    }

    @Override
    protected ArrayList<BackgroudAppModel> doInBackground(Void... voids) {
        // Package scanning, label and icon loading and every kill request happen here, off the
        // main thread.
        return getApplicationListforbackgroundApps();
    }

    //Alternative way to get Background apps
    private ArrayList<BackgroudAppModel> getBackgroudRunning() {

        PackageInfo p;
        PackageManager pm = mContext.getPackageManager();

        ArrayList<BackgroudAppModel> caches = new ArrayList<>();

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        // Treats each running process name as a package name; names that are not installed
        // packages throw NameNotFoundException and are skipped silently.
        for (int idx=0; idx<procInfos.size();idx++){
            try {
                p = pm.getPackageInfo(procInfos.get(idx).processName, PackageManager.GET_META_DATA);
                String appName = p.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                String pname = p.packageName;
                Drawable icon = p.applicationInfo.loadIcon(mContext.getPackageManager());
                BackgroudAppModel packageCache = new BackgroudAppModel(appName, pname, icon);
                caches.add(packageCache);
                // The kill request follows the add, so only processes that resolved to a package
                // are both recorded and killed.
                activityManager.killBackgroundProcesses(pname);

            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return caches;
    }

    public ArrayList<BackgroudAppModel> getApplicationListforbackgroundApps() {

        PackageInfo p;
        ApplicationInfo ai;

        ArrayList<String> appNameList = new ArrayList<>();

        ArrayList<BackgroudAppModel> caches = new ArrayList<>();

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> apps = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);

        // Walks every installed package rather than only running ones, so the result lists all
        // non-system apps whether or not they had processes.
        for (int idx = 0; idx < apps.size(); idx++) {
            try {
                ai = packageManager.getApplicationInfo(apps.get(idx).packageName, 0);
                // Apps with FLAG_SYSTEM set are left out of both the result and the kill requests.
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    //System app
                } else {
                    // This app's own package is skipped, so its own processes are never asked to
                    // stop here.
                    if (apps.get(idx).packageName.equals(mContext.getPackageName()))
                        continue;
                    try {
                        // A second lookup with GET_META_DATA; a failure here skips this package
                        // without a trace, while a failure in the outer lookup prints one.
                        p = packageManager.getPackageInfo(apps.get(idx).packageName, PackageManager.GET_META_DATA);
                        String appName = p.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                        String pname = p.packageName;
                        Drawable icon = p.applicationInfo.loadIcon(mContext.getPackageManager());
                        BackgroudAppModel packageCache = new BackgroudAppModel(appName, pname, icon);
                        caches.add(packageCache);
                        // Requested after the add, so the returned list names every app a kill was
                        // requested for, whether or not anything was running.
                        activityManager.killBackgroundProcesses(pname);

                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return caches;
    }

    /**
     * Same filtering and kill requests as getApplicationListforbackgroundApps, but returns package
     * names only and loads no labels or icons.
     */
    public ArrayList<String> getApplicationListforbackground() {

        ArrayList<String> appNameList = new ArrayList<>();

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> apps = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);

        for (PackageInfo packageInfo : apps) {
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    //System app
                } else {
                    if(packageInfo.packageName.equals(mContext.getPackageName()))
                        continue;
                    appNameList.add(packageInfo.packageName);
                    activityManager.killBackgroundProcesses(packageInfo.packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appNameList;
    }

    @Override
    protected void onPostExecute(ArrayList<BackgroudAppModel> result) {
        // Runs on the main thread; the lock pairs with setCleanerListener so a listener set from
        // another thread is seen here.
        synchronized (this) {
            if (mListener != null) {
                mListener.cleaningComplete(result);
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    /**
     * May be called before or while the task runs; only the listener present at completion
     * receives the result.
     */
    public void setCleanerListener(CleanUpListener listener) {
        synchronized (this) {
            this.mListener = listener;
        }
    }
}
