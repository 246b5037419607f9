package com.melnolia.powerbooster.Fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Maps tab positions to the three battery screens. Because it is a FragmentStatePagerAdapter,
 * fragments are created on demand and may be destroyed and recreated as the user swipes.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;
        // Positions other than 0–2 return null, so the tab count given to the constructor should
        // not exceed three.
        switch (position) {
            case 0:
                fragment = new BatteryFragmentWithCache();
                break;
            case 1:
                fragment = new UsageFragment();
                break;
            case 2:
                fragment = new ChargeFragment();
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
