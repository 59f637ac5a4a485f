/*
 * Pages a list of dispensaries, one InfoMapViewFragment per dispensary in list order. With no list
 * set, the pager shows zero pages.
 */
package com.dalravo.greenlight.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalravo.greenlight.fragments.feed.InfoMapViewFragment;
import com.dalravo.greenlight.objects.Dispensary;

import java.util.ArrayList;

public class ViewPagerMapView extends FragmentStatePagerAdapter {
    private ArrayList<Dispensary> dispensaries;

    /**
     * Does not notify the pager. getCount and getItem read the new list once the caller calls
     * notifyDataSetChanged.
     */
    public void setDispensaries (ArrayList<Dispensary> dispensaries) {
        this.dispensaries = dispensaries;
    }

    public ViewPagerMapView(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Reads dispensaries without a null check. This is reached only when getCount was above
        // zero, which requires a list.
        return InfoMapViewFragment.newInstance(dispensaries.get(position));
    }

    @Override
    public int getCount() {
        return dispensaries != null ? dispensaries.size() : 0;
    }
}
