/*
 * Builds three tabs, then a pager whose adapter is given the tab count, and links the two both
 * ways: swiping moves the tab indicator, and tapping a tab turns the page. The menu button opens
 * MenuActivity. Permission results that reach the activity are passed on to every attached
 * fragment.
 */
package com.melnolia.powerbooster.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melnolia.powerbooster.Fragments.ViewPagerAdapter;
import com.melnolia.powerbooster.R;

/**
 * The launcher screen: the battery, usage and charge tabs, and the way to the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_battery));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_usage));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_charge));

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is sized from getTabCount, so the three tabs above must be added before this
        // line; a tab added later would get no page.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        // Two listeners are needed: this one moves the tabs when the pager swipes, and the next
        // one moves the pager when a tab is picked.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MenuActivity.class));
            }
        });
    }

    /**
     * Requests made with ActivityCompat from a fragment's Permission come back here; hand them on
     * so the dashboard gets its location grant (106).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // getFragments can hold null entries, hence the check. Every fragment gets every
            // result, so each must compare requestCode itself.
            if (fragment != null) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
