/*
 * Scans installed apps for cache through a bound CleanerService and lets the user clear it, while
 * also fetching a list of promoted apps and sometimes an interstitial ad. Each onResume binds to
 * the service, and onServiceConnected registers this activity as its listener. It then either
 * starts an automatic clean, when the startup preference is on, or starts a scan. The service
 * reports back through the OnActionListener callbacks, which switch between the scan progress, the
 * sorted results list and the cleared screen. The flags mAlreadyScanned and mAlreadyCleaned
 * survive rebinding, so later resumes do not repeat work already done in this instance.
 */
package com.melnolia.powerbooster.Activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.text.BidiFormatter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melnolia.powerbooster.Adapter.AdvertizeAppsAdapter;
import com.melnolia.powerbooster.Adapter.AdvertizeAppsModel;
import com.melnolia.powerbooster.CacheCleaner.adapter.AppListWithCacheAdapter;
import com.melnolia.powerbooster.CacheCleaner.model.AppsListItem;
import com.melnolia.powerbooster.CacheCleaner.model.CleanerService;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Utils.PutUtility;
import com.melnolia.powerbooster.Utils.Utils;
import com.melnolia.powerbooster.Widgets.ScaleInItemAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for CleanerService: scan start and progress show child 0 of cache_view, and scan
 * results show child 1.
 */
public class CacheCleanerNewActivity extends AppCompatActivity implements CleanerService.OnActionListener {

    private AppListWithCacheAdapter mAppsListAdapter;
    private String mSortByKey;
    private CleanerService mCleanerService;
    private SharedPreferences mSharedPreferences;
    private String mSearchQuery;
    private TextView mProgressBarText;
    private String mCleanOnAppStartupKey;
    /**
     * Set once the first scan completes, with or without results, so that rebinding on a later
     * resume does not scan again.
     */
    private boolean mAlreadyScanned = false;
    /**
     * Set when the automatic clean on startup is launched, so it runs at most once per activity
     * instance; a manual clean sets it back to false.
     */
    private boolean mAlreadyCleaned = false;
    private RecyclerView cacheAppRecyclerView;
    private ViewAnimator cache_view;
    private Button clear_btn, clear_btn1;
    /**
     * The first nonzero cache size seen by updateStorageUsage(); after that it is never
     * overwritten.
     */
    long cache;
    private TextView cachesize, size_type, free_cache;
    private ProgressBar clear_cache_progress, advertize_loader;
    int cachevalue;
    private RelativeLayout cache_layout, cleared_layout;
    private LinearLayout advertize_layout;
    private RecyclerView advertize_recyclerview;
    /**
     * Filled by AdvertizeApps.onPostExecute, which clears it before each parse.
     */
    private ArrayList<AdvertizeAppsModel> advertizeApps;
    private AdvertizeAppsAdapter advertizeAppsAdapter;
    private InterstitialAd interstitialAds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_cleaner_new);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        clear_btn1 = (Button) findViewById(R.id.clear_btn1);

        advertizeApps = new ArrayList<AdvertizeAppsModel>();
        advertize_loader = (ProgressBar) findViewById(R.id.advertize_loader);
        advertize_recyclerview = (RecyclerView) findViewById(R.id.advertize_recyclerview);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(CacheCleanerNewActivity.this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        advertize_recyclerview.setLayoutManager(layoutManager);
        // The layout manager is attached above before the task starts, because onPostExecute may
        // set the adapter on this list at any time afterwards.
        new AdvertizeApps().execute();


        // The preference keys come from string resources, so getSortBy() and onServiceConnected
        // read the same keys the settings write.
        mSortByKey = getString(R.string.sort_by_key);
        mCleanOnAppStartupKey = getString(R.string.clean_on_app_startup_key);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mProgressBarText = (TextView) findViewById(R.id.progressBarText);

        advertize_layout = (LinearLayout) findViewById(R.id.advertize_layout);
        size_type = (TextView) findViewById(R.id.size_type);
        free_cache = (TextView) findViewById(R.id.free_cache);
        cleared_layout = (RelativeLayout) findViewById(R.id.cleared_layout);
        cache_layout = (RelativeLayout) findViewById(R.id.cache_layout);
        clear_cache_progress = (ProgressBar) findViewById(R.id.clear_cache_progress);
        clear_btn = (Button) findViewById(R.id.clear_btn);
        cachesize = (TextView) findViewById(R.id.cachesize);
        cache_view = (ViewAnimator) findViewById(R.id.cache_view);
        // The adapter starts empty and receives apps only in onScanCompleted.
        mAppsListAdapter = new AppListWithCacheAdapter(this);
        cacheAppRecyclerView = (RecyclerView) findViewById(R.id.cacheAppRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cacheAppRecyclerView.setLayoutManager(linearLayoutManager);
        cacheAppRecyclerView.setItemAnimator(new ScaleInItemAnimator());

        cacheAppRecyclerView.setAdapter(mAppsListAdapter);

        // Show the interstitial on roughly half of the launches
        Random random = new Random();
        int i = random.nextInt(2);
        if (i == 1) {
            firsttimeloadad();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Binds through the application context, so the binding is not tied to this activity's own
        // context. onPause unbinds through the same context, and each resume binds again.
        getApplication().bindService(new Intent(this, CleanerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding a connection that is not bound throws IllegalArgumentException, so the
        // exception is swallowed.
        try {
            if (mServiceConnection != null) {
                getApplication().unbindService(mServiceConnection);
            }
        } catch (Exception e) {

        }
        // Unbinding does not call onServiceDisconnected, so a finishing screen stops being the
        // service's listener here.
        if (isFinishing() && mCleanerService != null) {
            mCleanerService.setOnActionListener(null);
        }
    }

    /**
     * Ignores the tap unless the service is bound, neither scanning nor cleaning, and reports a
     * cache size above zero.
     */
    public void cleanCache(View view) {
        if (mCleanerService != null && !mCleanerService.isScanning() && !mCleanerService.isCleaning() && mCleanerService.getCacheSize() > 0) {
            mAlreadyCleaned = false;
            cleanCache();
        }
    }

    /**
     * When the external cache can be cleaned, cleaning starts at once. Otherwise cleaning
     * continues in onRequestPermissionsResult after the user answers.
     */
    private void cleanCache() {
        if (CleanerService.canCleanExternalCache(this)) {
            mCleanerService.cleanCache();
        } else {
            // Requests storage permission, also after an earlier denial.
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one result for the single requested permission counts, and it must be a grant. A
        // denial leaves the current screen unchanged.
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCleanerService.cleanCache();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The request code that onRequestPermissionsResult matches to tell this request apart from
     * others.
     */
    private static final int REQUEST_STORAGE = 0;

    private static final String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onScanStarted(Context context) {
        cache_view.setDisplayedChild(0);
        mProgressBarText.setText("Start Scanning...");
    }

    @Override
    public void onScanProgressUpdated(Context context, int current, int max) {
        // Fills the resource's placeholders with the progress, for example current 3 and max 10
        // give the third app of ten.
        final String scanned = getResources().getString(R.string.scanning_m_of_n, current, max);

        mProgressBarText.setText("Scanning for cache Files ...\n" + scanned);

    }

    @Override
    public void onScanCompleted(Context context, List<AppsListItem> apps) {
        // With a nonempty list, the clear button, size text and sorted list are shown. With an
        // empty list, the cleared screen appears directly and no clean is offered.
        if (apps.size() > 0) {
            clear_btn1.setVisibility(View.VISIBLE);
            updateStorageUsage();
            mAppsListAdapter.setItems(this, apps, getSortBy(), mSearchQuery);
            cache_layout.setVisibility(View.VISIBLE);
            cache_view.setDisplayedChild(1);
        } else {
            cache_view.setDisplayedChild(1);
            cache_layout.setVisibility(View.GONE);
            cleared_layout.setVisibility(View.VISIBLE);
            clear_cache_progress.setVisibility(View.GONE);
        }
        mAlreadyScanned = true;
    }

    @Override
    public void onCleanStarted(Context context) {
        // The whole results and progress animator is hidden while the clean progress bar runs.
        cache_view.setVisibility(View.GONE);
        clear_cache_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCleanCompleted(Context context, boolean succeeded) {
        // The succeeded flag is not consulted here; the cleared screen and the promoted apps list
        // appear the same way in both cases.
        clear_btn1.setVisibility(View.GONE);
        cache_layout.setVisibility(View.GONE);
        cleared_layout.setVisibility(View.VISIBLE);
        clear_cache_progress.setVisibility(View.GONE);

        advertize_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Reads the stored enum name, defaulting to CACHE_SIZE when nothing is stored. If a non-string
     * value sits under the key, getString throws ClassCastException and CACHE_SIZE is used
     * instead.
     */
    private AppListWithCacheAdapter.SortBy getSortBy() {
        AppListWithCacheAdapter.SortBy sortBy;
        try {
            sortBy = AppListWithCacheAdapter.SortBy.valueOf(
                    mSharedPreferences.getString(mSortByKey, AppListWithCacheAdapter.SortBy.CACHE_SIZE.toString()));
        } catch (ClassCastException ex) {
            sortBy = AppListWithCacheAdapter.SortBy.CACHE_SIZE;
        }
        return sortBy;
    }

    /**
     * Adds up the data partition and, on API 11 and above when external storage is a separate
     * volume rather than emulated, that volume as well. The cache size is 0 while the service is
     * unbound.
     */
    private void updateStorageUsage() {
        if (mAppsListAdapter != null) {
            final StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Both factors are cast to long before multiplying. For example, 4,000,000 blocks of
            // 4096 bytes is 16,384,000,000 bytes, which is beyond the range of an int.
            long totalSize = (long) stat.getBlockCount() * (long) stat.getBlockSize();
            final long cacheSize = mCleanerService != null ? mCleanerService.getCacheSize() : 0L;
            long availableSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !Environment.isExternalStorageEmulated()) {
                final StatFs sdStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                totalSize += (long) sdStat.getBlockCount() * (long) sdStat.getBlockSize();
                availableSize += (long) sdStat.getAvailableBlocks() * (long) sdStat.getBlockSize();
            }
            if (cache == 0) {
                cache = cacheSize;
            }
            cachevalue = 1;
            // Used space excludes both cache and free space, for example 32 GB total minus 1 GB
            // cache minus 10 GB free gives 21 GB.
            long usedSize = totalSize - cacheSize - availableSize;

            updateStorageUsage(totalSize, availableSize, cacheSize, usedSize);
        }
    }

    /**
     * Splits the formatted cache size at its first space: a value formatted as "12.5 MB" shows
     * "12.5" in cachesize and " MB", keeping the leading space, in size_type. The formatted text
     * must therefore contain a space.
     */
    public void updateStorageUsage(final long totalStorage, final long availableStorage,
                                   final long cacheStorage, final long usedStorage) {
        final BidiFormatter bidiFormatter = BidiFormatter.getInstance();

        bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(this, cacheStorage));

        String totalCache = Utils.formatFileSize(cacheStorage);
        cachesize.setText(totalCache.substring(0, totalCache.indexOf(" ")));
        String size_type = totalCache.substring(totalCache.indexOf(" "));
        this.size_type.setText(size_type);

        // The cleared screen reuses the same formatted size, so it reports the size measured at
        // the last update.
        free_cache.setText(totalCache + " Cache Cleared");

    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's CleanerServiceBinder, and getService returns the running
            // service instance.
            mCleanerService = ((CleanerService.CleanerServiceBinder) service).getService();
            mCleanerService.setOnActionListener(CacheCleanerNewActivity.this);
            // The sizes are refreshed as soon as the service is available, before deciding whether
            // to clean or scan.
            updateStorageUsage();

            // If the service is already busy, nothing new starts. Because the listener was just
            // registered again, the callbacks from the running job still reach this screen.
            if (!mCleanerService.isCleaning() && !mCleanerService.isScanning()) {
                // The automatic clean on startup defaults to off, and mAlreadyCleaned limits it to
                // one run. When it runs, the scan is skipped.
                if (mSharedPreferences.getBoolean(mCleanOnAppStartupKey, false) && !mAlreadyCleaned) {
                    mAlreadyCleaned = true;
                    cleanCache();
                } else if (!mAlreadyScanned) {
                    mCleanerService.scanCache();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCleanerService.setOnActionListener(null);
            mCleanerService = null;
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            ret = true;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void goBack() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            // The toolbar's up arrow finishes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }


    private class AdvertizeApps extends AsyncTask<Void, Integer, String> {

        private String res;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // A single space marks that no response arrived; it stays in place if postData throws,
            // and onPostExecute skips it.
            res = " ";
            PutUtility put = new PutUtility();
            try {
                put.setParam("group_id", "1");
                // Posts the form with group_id set to 1 and returns the response body as text.
                res = put.postData("");
            } catch (Exception e) {
                e.printStackTrace();

            }
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res != null && res != " " && !res.equals(" ")) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    String status_code = jsonObject.getString("status_code");
                    jsonObject.getString("msg");
                    // Only a status_code of "1", compared ignoring case, leads to parsing. The msg
                    // field is read only so that its absence throws JSONException and abandons the
                    // response.
                    if (status_code.equalsIgnoreCase("1")) {
                        JSONArray data = jsonObject.getJSONArray("app_data");
                        advertizeApps.clear();

                        // Any item missing one of these keys throws JSONException. The items
                        // parsed before it stay in advertizeApps, but the adapter is not set,
                        // because the exception skips that step.
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject json = data.getJSONObject(i);
                            AdvertizeAppsModel appModel = new AdvertizeAppsModel();
                            appModel.setApp_id(json.getString("app_id"));
                            appModel.setApp_name(json.getString("app_name"));
                            appModel.setApp_package_name(json.getString("app_package_name"));
                            appModel.setApp_group_id(json.getString("app_group_id"));
                            appModel.setApp_icon(json.getString("app_icon"));
                            appModel.setApp_icon_s3(json.getString("app_icon_s3"));
                            appModel.setApp_is_active(json.getString("app_is_active"));
                            appModel.setApp_order(json.getString("app_order"));
                            appModel.setApp_created(json.getString("app_created"));

                            advertizeApps.add(appModel);
                        }
                        // An empty app_data array leaves the list without an adapter, so nothing
                        // is shown.
                        if (advertizeApps.size() > 0) {
                            advertizeAppsAdapter = new AdvertizeAppsAdapter(CacheCleanerNewActivity.this, advertizeApps);
                            advertize_recyclerview.setAdapter(advertizeAppsAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds an interstitial with the application context and the ad unit id from resources, then
     * shows it as soon as it reports loaded.
     */
    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequests = new AdRequest.Builder().build();
        interstitialAds.loadAd(adRequests);
        interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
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
