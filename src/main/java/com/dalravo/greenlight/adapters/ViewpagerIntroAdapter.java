/*
 * Pages the intro landing screens, one IntroFragment per Landing built from its title and
 * description. getItemPosition returns POSITION_NONE, so after setLandings followed by
 * notifyDataSetChanged every page is rebuilt from the new list.
 */
package com.dalravo.greenlight.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalravo.greenlight.fragments.signin.IntroFragment;
import com.dalravo.greenlight.objects.Landing;

import java.util.ArrayList;

public class ViewpagerIntroAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Landing> landings;

    public ViewpagerIntroAdapter(FragmentManager fragmentManager, ArrayList<Landing> landings) {
        super(fragmentManager);
        this.landings = landings;
    }

    public void setLandings(ArrayList<Landing> landings) {
        this.landings = landings;
    }

    @Override
    public Fragment getItem(int position) {
        return IntroFragment.newInstance(landings.get(position).getTitle(), landings.get(position).getDescription());
    }

    @Override
    public int getCount() {
        // Requires a non-null list. Unlike the other pagers, there is no null guard here.
        return landings.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
