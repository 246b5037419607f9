/*
 * Seeds foreground time through the shadowed UsageStatsManager, opens the main screen and reads
 * the power usage tab's list. The tests check shares, ordering, filtering and the row actions.
 * openUsageTab runs Host.run(5100) before reading the list.
 * leavingWithinFiveSecondsLeavesNoRefreshOrReceivers leaves within that span and then sends a
 * battery broadcast; it has no assertions and passes as long as nothing throws.
 */
package com.melnolia.powerbooster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnolia.powerbooster.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The power usage tab and the counter behind it. */
@RunWith(RobolectricTestRunner.class)
public class UsageTest {

    private final Context app = Host.app();

    @Before
    public void setUp() {
        Host.bindCleaner();
    }

    /** An app with the given uid that was in the foreground for minutes in the last hour. */
    private void used(String packageName, String label, int uid, double minutes) {
        // The app's own package is already installed, so only other packages are registered with a
        // label and uid.
        if (!packageName.equals(app.getPackageName())) Host.install(packageName, label, uid);
        long now = System.currentTimeMillis();
        // Each entry spans the last hour and carries its foreground time in milliseconds; for
        // example, 0.01 minutes becomes 600 ms.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(now - 3600000).setLastTimeStamp(now)
                        .setTotalTimeInForeground((long) (minutes * 60000)).build());
    }

    private RecyclerView openUsageTab(MainActivity[] opened) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity is handed back through a one-element array because the method already
        // returns the list.
        opened[0] = activity;
        Host.run(5100);
        // The usage list is taken from the fragment at index 1 of the support fragment manager.
        return (RecyclerView) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.power_usage);
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsSharesAndOpensDetails() throws Exception {
        used("org.example.video", "Video", 10061, 30);
        used("org.example.mail", "Mail", 10062, 10);
        MainActivity[] activity = new MainActivity[1];
        RecyclerView list = openUsageTab(activity);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Video", row(list, 0, R.id.appname));
        // Video's 30 of the 40 seeded minutes is 75%, shown with one decimal as "75.0%" and as
        // progress 75; Mail's 10 minutes give 25%.
        assertEquals("75.0%", row(list, 0, R.id.usage_percentage));
        assertEquals(75, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progress)).getProgress());
        assertEquals("Mail", row(list, 1, R.id.appname));
        assertEquals("25.0%", row(list, 1, R.id.usage_percentage));
        // Once rows exist, the placeholder view is gone.
        assertEquals(View.GONE, activity[0].findViewById(R.id.gettingapp_info).getVisibility());

        // A row's stop button opens the system app-details page with a package: URI for that row's
        // app.
        list.getChildAt(1).findViewById(R.id.stop_app).performClick();
        Intent details = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:org.example.mail", details.getDataString());
    }

    @Test
    public void leavesOutSystemSelfAndTinySharesLargestFirst() throws Exception {
        // Of five seeded entries, only Maps (40 min) and Notes (5 min) remain. Clock's 600 ms, the
        // system UI package with uid 1000 and this app itself are all left out, and the larger
        // share comes first.
        used("org.example.notes", "Notes", 10071, 5);
        used("org.example.maps", "Maps", 10072, 40);
        used("org.example.clock", "Clock", 10073, 0.01);
        used("com.android.systemui", "System", 1000, 500);
        used(app.getPackageName(), null, 0, 500);
        MainActivity[] activity = new MainActivity[1];
        RecyclerView list = openUsageTab(activity);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Maps", row(list, 0, R.id.appname));
        assertEquals("Notes", row(list, 1, R.id.appname));
    }

    @Test
    public void leavingWithinFiveSecondsLeavesNoRefreshOrReceivers() throws Exception {
        used("org.example.video", "Video", 10061, 30);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
        Host.run(1000);
        controller.pause().stop().destroy();
        Host.run(5100);
        // A battery-data broadcast after destruction, followed by Host.run, must not reach
        // anything left behind; any exception fails the test.
        app.sendBroadcast(new Intent("com.jksol.batterysaverapp.GET_BATTERY_DATA").putExtra("BatteryStatus", "Discharging")
                .putExtra("BatteryTimeHour", "05").putExtra("BatteryTimeMinute", "10").putExtra("BatteryPercentage", 60));
        Host.run(100);
    }

    @Test
    public void noUseKeepsPlaceholder() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        RecyclerView list = openUsageTab(activity);
        // With no usage seeded, no adapter is set and the placeholder stays visible.
        assertEquals(null, list.getAdapter());
        assertEquals(View.VISIBLE, activity[0].findViewById(R.id.gettingapp_info).getVisibility());
    }
}
