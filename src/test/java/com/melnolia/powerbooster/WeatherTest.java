/*
 * Checks the dashboard's weather panel against the weather service started in setUp. With location
 * permission and a GPS location, the panel shows the temperature, place name, description and icon
 * for the nearest place. Locations are fed through the shadowed LocationManager as the GPS
 * provider's last known location. Each test calls Host.run(3100) after opening the main screen and
 * before checking the panel. Without permission, or without an enabled provider, a prompt layout
 * is shown instead.
 */
package com.melnolia.powerbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolia.powerbooster.Activity.MainActivity;
import com.melnolia.powerbooster.Fragments.BatteryFragmentWithCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** The dashboard's weather panel against the stand-in weather service. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private ShadowLocationManager location;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        Host.bindCleaner();
        location = shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE));
        // Location is switched on globally here; single providers are enabled or disabled by each
        // test.
        location.setLocationEnabled(true);
    }

    private void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The location carries the current time, and GPS is enabled so that it is the provider's
        // last known location.
        fix.setTime(System.currentTimeMillis());
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsWeatherOfNearestPlace() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fix(59.5, 10.2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(3100);
        assertTrue(Host.until(() -> shown(activity, R.id.weather_layout)));
        // Coordinates 59.5, 10.2 must resolve to Oslo; the text joins the temperature, a degree
        // sign, "C - " and the place name.
        assertEquals("-3\u00b0C - Oslo", text(activity, R.id.weather_temp));
        assertEquals("light snow", text(activity, R.id.weather_desc));
        // For this place the icon is a BitmapDrawable, unlike the R.drawable weather images
        // checked in the loop below.
        assertTrue(((ImageView) activity.findViewById(R.id.weather_icon)).getDrawable() instanceof BitmapDrawable);

        BatteryFragmentWithCache dashboard = (BatteryFragmentWithCache) activity.getSupportFragmentManager().getFragments().get(0);
        Object[][] places = {{40.0, -3.0, "24\u00b0C - Madrid", R.drawable.weather_sun},
                {-33.0, 151.0, "23\u00b0C - Sydney", R.drawable.weather_clear_sky},
                {51.0, 0.0, "12\u00b0C - London", R.drawable.weather_rainy}};
        for (Object[] place : places) {
            fix((Double) place[0], (Double) place[1]);
            // loadWeatherData is called directly on the dashboard fragment for each new location.
            // The test waits for the panel text before comparing the icon's resource id.
            dashboard.loadWeatherData(activity);
            assertTrue(Host.until(() -> text(activity, R.id.weather_temp).equals(place[2])));
            assertEquals(place[3], shadowOf(((ImageView) activity.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void grantingLocationLoadsWeather() throws Exception {
        fix(40.4, -3.7);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(3100);
        // Without the permission, the prompt layout is shown and a runtime permission request with
        // code 106 is made.
        assertTrue(shown(activity, R.id.weather_permission_layout));
        assertEquals(106, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted on the shadow first, and then the result callback is delivered
        // with the same code 106. Weather for the Madrid coordinates must then load.
        activity.onRequestPermissionsResult(106, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.until(() -> text(activity, R.id.weather_temp).equals("24\u00b0C - Madrid")));
    }

    @Test
    public void noProviderShowsPanelThatOpensLocationSettings() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With both the GPS and network providers off, the prompt layout appears even though
        // permission is granted, and clicking it opens the system location source settings.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(3100);
        assertTrue(shown(activity, R.id.weather_permission_layout));

        activity.findViewById(R.id.weather_permission_layout).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
