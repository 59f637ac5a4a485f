/*
 * Shows the user's reservations in a two-tab pager, with a badge giving the number of upcoming
 * reservations. When the view is created, the tabs are filled first from the order response cached
 * in AppPreference. The fragment then asks the API for history of "both" kinds, and a successful
 * reply is cached and rendered again through initData. While started, the fragment is registered
 * on the EventBus and reloads the adapter from the cache whenever an OrderResponse is posted. On
 * stop it posts new Cart and Order events.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.adapters.TabReservationAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.response.OrderResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.FileUtils;
import com.dalravo.greenlight.views.NavigationTopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationsHistoryFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Gives other code static access to this fragment's badge view. onDestroy clears it only while
     * it still points at this instance's badge, so a newer instance's badge is kept.
     */
    public static TextView textViewBage;
    private TextView badgeView;

    private NavigationTopBar navigationTopBar;
    private TabReservationAdapter adapter;
    public OrderResponse orderResponse;
    /**
     * Zero means no particular order. Only a non-zero id is handed to the adapter.
     */
    private int orderId = 0;
    /**
     * Index of the page to show. Page 0 is logged as past and page 1 as upcoming. It starts at 1
     * for the plain factory and at 0 for the order-specific one. Page selection updates it, and
     * initData resets it to 0 when there are no upcoming reservations.
     */
    private int curentPage = 1;

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Compares references, so only the badge owned by this fragment is released.
        if (textViewBage == badgeView) {
            textViewBage = null;
        }
    }

    /**
     * The posted object is ignored and the cached response is read instead. The adapter is null
     * until the view has been created, so early events do nothing.
     */
    @Subscribe
    public void onEvent(OrderResponse orderResponse) {
        if (adapter != null) {
            adapter.setOrderResponse(AppPreference.INSTANCE.getOrderResponse());
            adapter.notifyDataSetChanged();
        }
    }

    public static ReservationsHistoryFragment newInstance() {
        Bundle args = new Bundle();
        ReservationsHistoryFragment fragment = new ReservationsHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static ReservationsHistoryFragment newInstance(int orderId) {
        Bundle args = new Bundle();
        ReservationsHistoryFragment fragment = new ReservationsHistoryFragment();
        fragment.setArguments(args);
        // Sets these fields directly on the instance rather than through the arguments bundle.
        fragment.orderId = orderId;
        fragment.curentPage = 0;
        return fragment;
    }


    @Override
    public void onNavigationUpdate(NavigationTopBar navigation) {
        super.onNavigationUpdate(navigation);
        navigation.getLeftButton().setVisibility(View.VISIBLE);
        navigation.getTitle().setText(getString(R.string.reservations));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservations, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orderResponse = AppPreference.INSTANCE.getOrderResponse();
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPage);
        badgeView = view.findViewById(R.id.tvbageUpComing);
        textViewBage = badgeView;
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);
        // The adapter is kept across view recreation while the fragment instance lives, so it is
        // only built once.
        if (adapter == null) {
            adapter = new TabReservationAdapter(getChildFragmentManager());
        }
        // Tells the adapter which order to show.
        if (orderId != 0) {
            adapter.setOrderId(orderId);
        }
        callServiceGetReservationHistory();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curentPage = position;
                if (position == 0) {
                    CommonMethod.logFlurry("TapPast");
                    logFirebaseEvent("TapPast");
                } else if (position == 1) {
                    logFirebaseEvent("TapUpcoming");
                    CommonMethod.logFlurry("TapUpcoming");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
        // Keeps the neighbouring page alive, which with two tabs keeps both pages in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Shows cached data at once, and the network reply replaces it when it arrives.
        if (orderResponse != null) {
            initData(orderResponse);
        }
        setLineBetweenTab();
    }

    public void callServiceGetReservationHistory() {
        Call<OrderResponse> apiCall = ApiClient.getService().getReservationHistory("both");
        apiCall.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                hideProgressDialog();
                // A reply that is not successful or is not flagged as success neither updates the
                // cache nor changes the screen.
                if (response.isSuccessful() && response.body().isSuccess()) {
                    AppPreference.INSTANCE.setOrderResponse(response.body());
                    initData(response.body());
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                hideProgressDialog();
                showAlert("Error", t.getMessage());
            }
        });
    }

    /**
     * Reattaches the adapter and rebinds the tabs, then picks the start page and sets the badge.
     * For example, if the upcoming list is empty, curentPage becomes 0 and the Past tab opens. If
     * total_upcoming is 3, the badge shows "3"; if it is 0, the badge is hidden.
     */
    private void initData(OrderResponse response) {
        adapter.setOrderResponse(response);
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        if (response != null)
            if (FileUtils.isNullArray(response.getUpcoming_reservations())) curentPage = 0;
        viewPager.setCurrentItem(curentPage);
        if (response.getTotal_upcoming() != 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText("" + response.getTotal_upcoming());
        } else {
            badgeView.setVisibility(View.GONE);
        }

    }

    private void setLineBetweenTab() {
        // The TabLayout's first child is the strip that holds the tab views. A 1x1 drawable in
        // line_color is drawn as a divider between tabs, with no padding.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.line_color));
        drawable.setSize(1, 1);
        linearLayout.setDividerPadding(0);
        linearLayout.setDividerDrawable(drawable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each stop posts freshly constructed Cart and Order objects to whatever subscribers are
        // registered at that moment.
        EventBus.getDefault().post(new Cart());
        EventBus.getDefault().post(new Order());
    }
}
