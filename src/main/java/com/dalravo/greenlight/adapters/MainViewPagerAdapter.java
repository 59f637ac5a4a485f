/*
 * Serves a pager with a fixed two pages titled "Menu" and "Deals". It also holds the dispensary,
 * cart and category list, which callers store and read back through its setters and getters.
 */
package com.dalravo.greenlight.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.Dispensary;

import java.util.ArrayList;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set and read only through getDispensary and setDispensary below.
     */
    private Dispensary Dispsnsary;
    private Cart cart;
    private ArrayList<Category> categories;

    int anInt;

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public Dispensary getDispensary() {
        return Dispsnsary;
    }

    public void setDispensary(Dispensary dispensary) {
        Dispsnsary = dispensary;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // The count is fixed at two and does not depend on the categories list.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 is titled "Deals", so position 1 and anything past it share
        // that title.
        return position == 0 ? "Menu" : "Deals";
    }

    public boolean flag_refresh = false;

    // Forces every page to be rebuilt on notifyDataSetChanged()
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

}
