/*
 * Checks the promoted-apps list on the dashboard and on the optimizer screen against the promotion
 * service at the promotion_url resource. It also covers what happens when that service is gone or
 * answers with an error status. The listing test calls Host.startServers first. The error test
 * stops the service and restores it in its finally block, so later tests can still reach it.
 */
package com.melnolia.powerbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolia.powerbooster.Activity.BatteryOptimizingNew;
import com.melnolia.powerbooster.Activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.URL;

import standin.PromotionServer;

/** The promoted-apps list against the stand-in promotion service, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void dashboardListsGroupOneAndOpensStore() throws Exception {
        Host.startServers();
        Host.bindCleaner();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.advertize_recyclerview);
        assertTrue(Host.until(() -> list.getAdapter() != null && list.getChildCount() == 2));
        View first = list.getChildAt(0);
        // The icon is waited for on its own after the rows appear, before any text is checked.
        assertTrue(Host.until(() -> ((ImageView) first.findViewById(R.id.add_app_icon)).getDrawable() != null));
        assertEquals("Quick Notes", ((TextView) first.findViewById(R.id.app_name)).getText().toString());
        assertEquals("org.example.quicknotes", ((TextView) first.findViewById(R.id.packagename)).getText().toString());
        assertEquals("Pocket Torch", ((TextView) list.getChildAt(1).findViewById(R.id.app_name)).getText().toString());

        first.findViewById(R.id.main_layout).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example.quicknotes", store.getDataString());
    }

    /**
     * Shared check for the failure cases: the loader must end up gone, and no adapter may be set
     * at all, not even an empty one.
     */
    private static void expectEmptyListAndHiddenLoader() throws Exception {
        Host.bindCleaner();
        BatteryOptimizingNew activity = Robolectric.buildActivity(BatteryOptimizingNew.class).setup().get();
        assertTrue(Host.until(() -> activity.findViewById(R.id.advertize_loader).getVisibility() == View.GONE));
        assertNull(((RecyclerView) activity.findViewById(R.id.advertize_recyclerview)).getAdapter());
    }

    @Test
    public void refusedOrMissingServiceLeavesListEmpty() throws Exception {
        String address = Host.app().getString(R.string.promotion_url);
        // The regular service is stopped first, so the first check finds nothing listening at the
        // address.
        PromotionServer.stop(address);
        try {
            expectEmptyListAndHiddenLoader();

            // A plain HttpServer then takes the same port and answers every path with status_code
            // "0". The app gets a well-formed reply that still must not produce a list.
            HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", new URL(address).getPort()), 0);
            refusing.createContext("/", exchange -> {
                byte[] body = "{\"status_code\":\"0\",\"msg\":\"unknown group\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            refusing.start();
            try {
                expectEmptyListAndHiddenLoader();
            } finally {
                refusing.stop(0);
            }
        } finally {
            assertNotNull(address);
            // Restarting the servers in finally keeps the promotion service available for later
            // tests, even when an assertion above fails.
            Host.startServers();
        }
    }
}
