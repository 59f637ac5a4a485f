/*
 * Pages a dispensary's categories as tabs, each page a ViewPagerCategoryFragment, in one of two
 * modes chosen by viewType: 0 for product categories with a Product, or Constants.DEAL_TYPE for
 * deal categories with a Deal. The setters store the list and prebuild one fragment per category
 * in pagerCategoryFragments. getItem builds a fresh fragment for the requested position, stores it
 * at that index and returns it. Each fragment reports load-more requests to this adapter, which
 * forwards them to the ActionLoadMore given to setActionLoadMore. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged recreates all pages.
 */
package com.dalravo.greenlight.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.FeedProfile.ViewPagerCategoryFragment;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.DealCategory;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Product;

import java.util.ArrayList;

public class ViewPagerChildAdapter extends FragmentStatePagerAdapter implements ViewPagerCategoryFragment.ActionLoadMore {
    private ArrayList<Category> categories;
    private ArrayList<ViewPagerCategoryFragment> pagerCategoryFragments = new ArrayList<>();
    private ArrayList<DealCategory> dealCategories;
    private Dispensary dispensary;
    /**
     * Defaults to 0, the product mode. getCount treats any non-zero value as deal mode, while
     * getItem builds pages only for 0 and DEAL_TYPE.
     */
    private int viewType;
    private HomeActivity homeActivity;
    private Deal deal;
    private Product product;

    public ViewPagerChildAdapter(FragmentManager fm, HomeActivity homeActivity, Dispensary dispensary) {
        super(fm);
        this.dispensary = dispensary;
        this.homeActivity = homeActivity;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public ArrayList<DealCategory> getDealCategories() {
        return dealCategories;
    }

    /**
     * The deal is stored even when the list is null or empty, but the stored categories are then
     * left as they were. Existing slots are overwritten and later ones appended, so slots past the
     * end of a shorter new list stay in place.
     */
    public void setDealCategories(ArrayList<DealCategory> dealCategories, Deal deal) {
        this.deal = deal;
        if (dealCategories == null || dealCategories.size() == 0) return;
        this.dealCategories = dealCategories;
        for (int i = 0; i < dealCategories.size(); i++) {
            ViewPagerCategoryFragment fragment = ViewPagerCategoryFragment.newInstance(dispensary, dealCategories, Integer.valueOf(dealCategories.get(0).getDeal_cat_id()), deal, homeActivity);
            fragment.setActionLoadMore(this);
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
            if (i < pagerCategoryFragments.size()) pagerCategoryFragments.set(i, fragment);
            else pagerCategoryFragments.add(i, fragment);
        }
    }

    public Dispensary getDispensary() {
        return dispensary;
    }

    public void setDispensary(Dispensary dispensary) {
        this.dispensary = dispensary;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * Same pattern as setDealCategories for product mode: the product is always stored, and a null
     * or empty list leaves the categories unchanged.
     */
    public void setCategories(ArrayList<Category> categories, Product product) {
        this.product = product;
        if (categories == null || categories.size() == 0) return;
        this.categories = categories;
        for (int i = 0; i < categories.size(); i++) {
            ViewPagerCategoryFragment fragment = ViewPagerCategoryFragment.newInstance(dispensary, categories, categories.get(0).getCatId(), product, homeActivity);
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
            fragment.setActionLoadMore(this);
            if (i < pagerCategoryFragments.size()) pagerCategoryFragments.set(i, fragment);
            else pagerCategoryFragments.add(i, fragment);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * Returning null means the adapter hands the pager no saved fragment state to restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        if (viewType == 0) {
            if (categories == null || categories.size() == 0)
                return null;
            ViewPagerCategoryFragment fragment = ViewPagerCategoryFragment.newInstance(dispensary, categories, categories.get(position).getCatId(), product, homeActivity);
            // The entry at this position is replaced when present. The get below returns the
            // fragment just stored.
            if (position < pagerCategoryFragments.size()) pagerCategoryFragments.set(position, fragment);
            else pagerCategoryFragments.add(position, fragment);
            // A fragment's adapter may not exist yet right after newInstance, so the refresh is
            // done only when it does.
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
            fragment.setActionLoadMore(this);
            return pagerCategoryFragments.get(position);
        } else if (viewType == Constants.DEAL_TYPE) {
            if (dealCategories == null || dealCategories.size() == 0)
                return null;
            // The deal category id is converted to an Integer before it is passed to the fragment.
            ViewPagerCategoryFragment fragment = ViewPagerCategoryFragment.newInstance(dispensary, dealCategories, Integer.valueOf(dealCategories.get(position).getDeal_cat_id()), deal, homeActivity);
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
            fragment.setActionLoadMore(this);
            if (position < pagerCategoryFragments.size()) pagerCategoryFragments.set(position, fragment);
            else pagerCategoryFragments.add(position, fragment);
            return pagerCategoryFragments.get(position);
        }
        // Any viewType other than 0 or DEAL_TYPE gets no page.
        return null;
    }

    @Override
    public int getCount() {
        // Any non-zero viewType counts the deal categories, so this agrees with getPageTitle.
        if (viewType == 0) return categories != null ? categories.size() : 0;
        else
            return dealCategories != null ? dealCategories.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Product category names are used when viewType is 0. Otherwise deal names are used,
        // matching getCount.
        if (viewType == 0 && categories != null && categories.size() != 0) {
            return categories.get(position).getCatName();
        }
        if (dealCategories != null && dealCategories.size() != 0) {
            return dealCategories.get(position).getCat_name();
        }
        return null;
    }

    private boolean isReOrder;

    public boolean isReOrder() {
        return isReOrder;
    }

    public void setReOrder(boolean isReOrder) {
        this.isReOrder = isReOrder;
    }

    /**
     * Has the same two callbacks as the fragment's ActionLoadMore that this class implements. This
     * one is the outward target the adapter forwards to.
     */
    public interface ActionLoadMore {
        void onActionLoadMore();

        void onActionLoadMoreDeal();
    }

    private ActionLoadMore actionLoadMore;

    public void setActionLoadMore(ActionLoadMore actionLoadMore) {
        this.actionLoadMore = actionLoadMore;
    }

    @Override
    public void onActionLoadMore() {
        // Forwarded without a null check, so setActionLoadMore must be called before any page asks
        // to load more.
        actionLoadMore.onActionLoadMore();
    }

    @Override
    public void onActionLoadMoreDeal() {
        actionLoadMore.onActionLoadMoreDeal();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so after notifyDataSetChanged the pager destroys them all
        // and calls getItem again with the current lists.
        return POSITION_NONE;
    }

    public void setFristItem(ArrayList<Product> products) {
    }
}
