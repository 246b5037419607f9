/*
 * Robolectric tests of the cache cleaner screen and the dashboard's junk figure. Before each test,
 * two apps with external cache directories are installed and the cleaner is bound. Each test then
 * writes files of known sizes, drives an activity, and waits through Host.until for the scan or
 * clean to finish before it asserts. The cases cover list order and sizes, cleaning with and
 * without storage permission, cleaning on startup, binding across pause and finish, the empty
 * case, and search filtering.
 */
package com.melnolia.powerbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.melnolia.powerbooster.Activity.CacheCleanerNewActivity;
import com.melnolia.powerbooster.Activity.MainActivity;
import com.melnolia.powerbooster.CacheCleaner.adapter.AppListWithCacheAdapter;
import com.melnolia.powerbooster.CacheCleaner.model.AppsListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Cache scan and clean, and the dashboard's junk readout. */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {

    private File notesCache, mapsCache;

    /**
     * Returns the app's cache path under external storage without creating it; write makes the
     * directories when a file is added.
     */
    private static File install(String packageName, String label, int uid) {
        Host.install(packageName, label, uid);
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    /**
     * Creates any missing parent directories so that nested paths such as tiles/b.tmp work, then
     * writes the given count of zero bytes.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Before
    public void setUp() {
        notesCache = install("org.example.notes", "Notes", 10081);
        mapsCache = install("org.example.maps", "Maps", 10082);
        Host.bindCleaner();
    }

    /**
     * Waits until the scan is over and the ViewAnimator shows child 1, the list view, then runs
     * 500 ms more so that the list has drawn its rows.
     */
    private ActivityController<CacheCleanerNewActivity> openScanned() throws Exception {
        ActivityController<CacheCleanerNewActivity> controller = Robolectric.buildActivity(CacheCleanerNewActivity.class).setup();
        final CacheCleanerNewActivity activity = controller.get();
        assertTrue(Host.until(() -> !Host.cleaner.isScanning()
                && ((ViewAnimator) activity.findViewById(R.id.cache_view)).getDisplayedChild() == 1));
        Host.run(500);
        return controller;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAndCleansCache() throws Exception {
        write(new File(notesCache, "a.tmp"), 1000);
        write(new File(mapsCache, "tiles/b.tmp"), 3000);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        CacheCleanerNewActivity activity = openScanned().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cacheAppRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Maps, with 3000 bytes, comes before Notes, with 1000, so the list runs largest first;
        // 3000 / 1024 = 2.93 shows as "2.9 KB".
        assertEquals("Maps", ((TextView) list.getChildAt(0).findViewById(R.id.appname)).getText().toString());
        assertEquals("2.9 KB", ((TextView) list.getChildAt(0).findViewById(R.id.cache_size)).getText().toString());
        assertEquals("Notes", ((TextView) list.getChildAt(1).findViewById(R.id.appname)).getText().toString());
        // The total is 4000 bytes, 4000 / 1024 = 3.91, shown as the number and its unit in two
        // separate views.
        assertEquals("3.9", text(activity, R.id.cachesize));
        assertEquals(" KB", text(activity, R.id.size_type));

        activity.findViewById(R.id.clear_btn).performClick();
        assertTrue(Host.until(() -> activity.findViewById(R.id.cleared_layout).getVisibility() == View.VISIBLE
                && !Host.cleaner.isCleaning()));
        assertEquals("3.9 KB Cache Cleared", text(activity, R.id.free_cache));
        // The whole tiles subdirectory goes, not just the file inside it.
        assertFalse(new File(mapsCache, "tiles").exists());
        assertEquals(0, Host.cleaner.getCacheSize());

        // A fresh scan checks that the files are really gone from disk and that the counter was
        // not just reset.
        Host.cleaner.scanCache();
        assertTrue(Host.until(() -> !Host.cleaner.isScanning()));
        assertEquals(0, Host.cleaner.getCacheSize());
    }

    /**
     * No storage permission is granted here, so the clear button asks for it and leaves the file
     * in place.
     */
    @Test
    public void withoutPermissionAsksBeforeCleaning() throws Exception {
        write(new File(notesCache, "a.tmp"), 1000);
        CacheCleanerNewActivity activity = openScanned().get();
        activity.findViewById(R.id.clear_btn1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertTrue(new File(notesCache, "a.tmp").exists());

        // Denied once: the system now wants a rationale, and a second tap asks again.
        activity.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.clear_btn1).performClick();
        // A different request object shows that the second tap asked again.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.until(() -> !new File(notesCache, "a.tmp").exists() && !Host.cleaner.isCleaning()));
    }

    @Test
    public void cleansOnStartupWhenSet() throws Exception {
        write(new File(notesCache, "a.tmp"), 1000);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes synchronously, so the flag is set before the activity is created.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("clean_on_app_startup", true).commit();
        CacheCleanerNewActivity activity = Robolectric.buildActivity(CacheCleanerNewActivity.class).setup().get();
        assertTrue(Host.until(() -> !new File(notesCache, "a.tmp").exists() && !Host.cleaner.isCleaning()));
        Host.run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cleared_layout).getVisibility());
    }

    @Test
    public void staysBoundAcrossPauseAndLetsGoWhenFinished() throws Exception {
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(Host.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        write(new File(notesCache, "a.tmp"), 1000);
        ActivityController<CacheCleanerNewActivity> controller = openScanned();
        controller.pause().resume();
        Host.run(100);
        // The connection from the first bind is still the only one after pause and resume.
        assertEquals(1, shadowOf(Host.app()).getBoundServiceConnections().size());

        controller.get().finish();
        controller.pause();
        write(new File(mapsCache, "b.tmp"), 1000);
        Host.cleaner.scanCache();
        assertTrue(Host.until(() -> !Host.cleaner.isScanning()));
        Host.run(100);
        // Only Notes had cache while the screen was open; the count is still 1 after Maps gains a
        // file and is rescanned, so the finished activity no longer takes scan results.
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.cacheAppRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void noCacheShowsClearedAtOnce() throws Exception {
        CacheCleanerNewActivity activity = openScanned().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cleared_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cache_layout).getVisibility());
    }

    @Test
    public void dashboardShowsScannedTotal() throws Exception {
        write(new File(notesCache, "a.tmp"), 5000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.until(() -> Host.cleaner.getCacheSize() == 5000 && !Host.cleaner.isScanning()));
        Host.run(100);
        // Compared against the platform formatter rather than a literal, so the check does not
        // depend on locale.
        assertEquals(Formatter.formatShortFileSize(activity, 5000), text(activity, R.id.tv_junk_2));

        activity.findViewById(R.id.junk_file_layout).performClick();
        assertEquals(CacheCleanerNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchKeepsMatchingLabels() {
        AppListWithCacheAdapter adapter = new AppListWithCacheAdapter(Host.app());
        AppsListItem[] items = {new AppsListItem("a", "Camera", null, 10), new AppsListItem("b", "Calendar", null, 30),
                new AppsListItem("c", "Maps", null, 20)};
        // "ca" keeps Camera and Calendar but drops Maps; neither kept label contains a lowercase
        // "ca", so the match ignores case. A null query keeps all three.
        adapter.setItems(Host.app(), Arrays.asList(items), AppListWithCacheAdapter.SortBy.CACHE_SIZE, "ca");
        assertEquals(2, adapter.getItemCount());
        adapter.setItems(Host.app(), Arrays.asList(items), AppListWithCacheAdapter.SortBy.CACHE_SIZE, null);
        assertEquals(3, adapter.getItemCount());
    }
}
