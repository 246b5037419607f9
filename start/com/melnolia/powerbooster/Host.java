package com.melnolia.powerbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnolia.powerbooster.CacheCleaner.model.CleanerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.PromotionServer;
import standin.WeatherServer;

/**
 * Plays the part of Android and the outside world under Robolectric, for the start and the tests:
 * the stand-in servers, services created and bound as the system would, due alarms fired, time let
 * pass, battery readings sent.
 */
public final class Host {

    /**
     * One controller per service class name, reset whenever the Application instance changes, so a
     * service's onCreate runs once per app as on a device.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Maps each scheduled alarm to the looper uptime at which it fires; bindCleaner clears it, so
     * alarms seen before that are measured again.
     */
    private static final Map<Object, Long> alarmsDue = new HashMap<>();
    private static Application servicesApp;
    public static CleanerService cleaner;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the weather and promotion stand-ins on the ports the app's settings name. */
    public static void startServers() throws Exception {
        // Ports come from the app's own string resources; a second call in the same process finds
        // them bound and reuses the first servers, since the false from start is ignored.
        WeatherServer.start(app().getString(R.string.weather_url));
        PromotionServer.start(app().getString(R.string.promotion_url));
    }

    /** Makes bindService reach a real CleanerService, as the system would. */
    public static void bindCleaner() {
        alarmsDue.clear();
        cleaner = Robolectric.setupService(CleanerService.class);
        // bindService for this component now returns the binder of the service set up here,
        // without the system starting it.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), CleanerService.class), cleaner.onBind(null));
    }

    /** Installs an app with the given label and uid, as the package manager would list it. */
    public static void install(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        shadowOf(app().getPackageManager()).installPackage(info);
        // Without this mapping, a lookup of packages by uid finds nothing for the installed app.
        shadowOf(app().getPackageManager()).setPackagesForUid(uid, packageName);
    }

    /** A battery-changed reading, kept sticky as the system keeps it. */
    public static void battery(int level, int status) {
        // With scale 100 the level reads as a percentage: level 76 gives 76%.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
        // Sticky, so registering a receiver with a null receiver returns the latest reading; each
        // call replaces the one before.
        app().sendStickyBroadcast(intent);
    }

    /** Lets ms of app time pass on the main thread, firing alarms and starting services meanwhile. */
    public static void run(long ms) throws InterruptedException {
        // Steps of 100 ms, so ms rounds up to a whole step: 250 runs 300 ms; zero or less runs no
        // step.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            fireDueAlarms();
            startRequestedServices();
            Thread.sleep(3);
        }
        // Runs whatever is due at the final time without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, 10 ms of app time a step, until condition holds or 20 s of real time pass. */
    public static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 2000 steps of 10 ms real sleep, so at least 20 s real and 20 s of looper time;
        // unlike run, no alarms fire here.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            startRequestedServices();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * The app sets its alarms on the wall clock, which doesn't move with the looper's clock here;
     * each alarm falls due once as much looper time has passed as it was ahead when first seen.
     */
    private static void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Long due = alarmsDue.get(alarm);
            if (due == null) {
                // Example: uptime 5000 with the trigger 60000 ms ahead of the wall clock gives due
                // 65000; a trigger already past gives a due time at or before now and fires this
                // step.
                due = SystemClock.uptimeMillis() + alarm.getTriggerAtMs() - System.currentTimeMillis();
                alarmsDue.put(alarm, due);
            }
            if (due <= SystemClock.uptimeMillis()) {
                alarms.fireAlarm(alarm);
                alarmsDue.remove(alarm);
            }
        }
    }

    /** Fires the next alarm now, whenever it is due. */
    public static void fireNextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Ignores when the alarm is due; alarmsDue keeps any entry it held for it.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    }

    /** Creates (once) and starts each service the app asked for. */
    @SuppressWarnings("unchecked")
    public static void startRequestedServices() {
        // Each test gets a fresh Application; controllers built for the previous one are dropped.
        if (servicesApp != app()) {
            services.clear();
            servicesApp = app();
        }
        Intent intent;
        // Drains every queued start, including starts that the services begin while this loop
        // runs.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Only explicit intents: an intent without a component throws here.
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            // Every start passes flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Null until the app has started a service of this type and startRequestedServices has run.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** The texts of the visible TextViews under view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE hides its whole subtree, even children that are visible.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Empty texts are skipped, so no blank lines appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
