/*
 * Supplies a two-page pager of reservation tabs, each page a TabReservationFragment built for its
 * index. Once an OrderResponse has been set, it is passed to each page created after that; before
 * then, pages are built from the index alone. Position 0 is titled "Past" and every other position
 * "Upcoming".
 */
package com.dalravo.greenlight.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalravo.greenlight.fragments.FeedProfile.TabReservationFragment;
import com.dalravo.greenlight.objects.response.OrderResponse;

public class TabReservationAdapter  extends FragmentStatePagerAdapter {
    private OrderResponse orderResponse;
    private int orderId;
    public TabReservationAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Only fragments that getItem creates after this call receive the response. This does not
     * notify the pager.
     */
    public void setOrderResponse(OrderResponse orderResponse) {
        this.orderResponse = orderResponse;
    }

    @Override
    public Fragment getItem(int i) {
        if(orderResponse == null) {
            return TabReservationFragment.newInstance(i);
        }else {
            return TabReservationFragment.newInstance(i,orderResponse);
        }

    }
    public void setOrderId(int order_id) {
        this.orderId=order_id;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two titles below.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (position==0) {
            return "Past";
        } else {
            return "Upcoming";
        }
    }
}
