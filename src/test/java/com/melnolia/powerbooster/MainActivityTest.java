/*
 * Opens the main screen under Robolectric and checks its tab strip, the pager's first page and the
 * menu button in one test. The tab labels and their order are asserted exactly, so renaming or
 * reordering tabs in the layout or adapter breaks this test.
 */
package com.melnolia.powerbooster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.melnolia.powerbooster.Activity.MainActivity;
import com.melnolia.powerbooster.Activity.MenuActivity;
import com.melnolia.powerbooster.Fragments.BatteryFragmentWithCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsThreeTabsAndOpensSettings() {
        Host.bindCleaner();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Battery", tabs.getTabAt(0).getText());
        assertEquals("Usage", tabs.getTabAt(1).getText());
        assertEquals("Charge", tabs.getTabAt(2).getText());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Only the class of the adapter's first item is compared, so any fragment of that class on
        // the first page passes.
        assertEquals(BatteryFragmentWithCache.class,
                ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getClass());

        activity.findViewById(R.id.menu_btn).performClick();
        // getNextStartedActivity reads the intent the click queued without launching it, so only
        // its component name is checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
    }
}
