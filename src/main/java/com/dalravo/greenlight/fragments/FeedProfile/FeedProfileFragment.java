/*
 * Shows one dispensary's profile screen: a collapsing header with name, address, distance, rating
 * and follow state, three switchable pages (menu categories, deal categories and rewards), a
 * horizontal row of pickup time slots, and a button that opens the reservation. A static factory
 * fills the fragment's fields before any view exists. onViewCreated then binds the views, builds
 * both pager adapters and the slot days from the opening hours, and on the first creation requests
 * products page by page and may place a re-order. Server responses and the Cart and Reward
 * EventBus events update the shared fields cart, reward, productRewards, categories and
 * dealCategories, then call initData to redraw the header. A follow change shows on screen at once
 * but is sent to the server only from onDestroyView.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.RewardsAdapter;
import com.dalravo.greenlight.adapters.TimeReserveAdapter;
import com.dalravo.greenlight.adapters.ViewPagerChildAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.fragments.FeedProfile.review.DispensaryListReviewsFragment;
import com.dalravo.greenlight.fragments.signin.RegisterFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.manager.FontManager;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.DealCategory;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.ItemInCart;
import com.dalravo.greenlight.objects.ObjectTimePickUp;
import com.dalravo.greenlight.objects.OpenTime;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.Product;
import com.dalravo.greenlight.objects.ProductReward;
import com.dalravo.greenlight.objects.Profile;
import com.dalravo.greenlight.objects.Reward;
import com.dalravo.greenlight.objects.TimeReserve;
import com.dalravo.greenlight.objects.response.CartResponse;
import com.dalravo.greenlight.objects.response.DispensaryRespone;
import com.dalravo.greenlight.objects.response.FollowResponse;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.dialogs.CustomViewDialog;
import com.dalravo.greenlight.views.dialogs.DialogPickupAsap;
import com.dalravo.greenlight.views.font_views.AutoHighLightRadioButton;
import com.dalravo.greenlight.views.font_views.AutoHighlightTextView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own clicks and three callbacks: a slot tapped in the time row, a slot confirmed in
 * the pickup dialog, and a load-more request from either pager. Both load-more callbacks run the
 * same paged request.
 */
public class FeedProfileFragment extends BaseFragment
    implements View.OnClickListener, TimeReserveAdapter.OnClickChooseTime,
    DialogPickupAsap.OnClickDonePickupAsap, ViewPagerChildAdapter.ActionLoadMore {

  private TextView tvDayPickup;
  private ViewPager viewPagerDeal;
  private View layoutDate;
  private Toolbar toolbar;
  private AutoHighLightRadioButton tabMenu;
  private AutoHighLightRadioButton tabDeal;
  private AutoHighLightRadioButton tabRewards;
  private TextView tvAddress, tvPriceRate;
  /**
   * The dispensary shown. The first factory reorders its item and deal lists in place, and
   * slipTime stores the built slot days on it.
   */
  private Dispensary dispensary;
  private CollapsingToolbarLayout collapsingToolbarLayout;
  private ImageView feedImage;
  private SimpleRatingBar ratingBar;
  /**
   * The source depends on the factory. The deep-link factory passes these lists in; otherwise
   * onViewCreated takes them from the dispensary. A page-0 server response replaces them, and
   * later pages merge into them by category id.
   */
  private ArrayList<Category> categories;
  private ArrayList<DealCategory> dealCategories;
  /**
   * The deal the screen should open on, if any. It is kept first in its category, and its category
   * becomes the visible deals page.
   */
  private Deal deal;
  private Category category;
  private DealCategory dealCategory;
  private AppBarLayout appBarLayout;
  private float heightAppbar;
  /**
   * Static, so it holds the view of whichever instance ran onViewCreated most recently.
   */
  public static View layoutAdded;
  private TextView numberOfReservation;
  private TextView tvStatus;
  private View layoutStatus;
  /**
   * Follow state as the user sees it. onClick toggles it, and callServiceFollowing flips it back
   * when the server does not confirm the change.
   */
  private boolean followed;
  private AutoHighlightTextView tvFollow;
  private TabLayout tabLayout, tabLayoutDeal;
  private NavigationTopBar navigationTopBar;
  private View viewPageOne;
  private View viewPageTwo;
  private View layoutReview;
  private View viewRight;
  private Order order;
  /**
   * The product the screen should open on, if any. It is kept first in its category, and its
   * category becomes the visible menu page.
   */
  private Product product;
  /**
   * True only when the first factory received a non-null order. It triggers callServiceReOrder on
   * the first view creation and is passed on to the menu adapter and OrderFragment.
   */
  private boolean isReOrder;
  private TextView tvNameDis, tvPoint;
  private TextView tvNameReward, tvDescriptionReward, tvPointReward;
  private View viewPageThree;
  private View btView;

  /**
   * If a product is given, the first item with the same product id is removed from the
   * dispensary's item list, and the given product is then inserted at index 0. For example, items
   * [A, B, C] with product B become [B, A, C]. Deals are handled the same way, with ids compared
   * without regard to case. The loop breaks right after the removal, which is what keeps the
   * for-each loop from throwing ConcurrentModificationException. These changes are made to the
   * caller's Dispensary object itself.
   */
  public static FeedProfileFragment newInstance(Dispensary dispensary, Order order, TimeReserve time,
      Product product, Deal deal) {
    FeedProfileFragment fragment = new FeedProfileFragment();
    fragment.openFromDeeplink = false;
    if (product != null) {
      fragment.product = product;
      for (Product p : dispensary.getItems()) {
        if (p.getProductId() == product.getProductId()) {
          dispensary.getItems().remove(p);
          break;
        }
      }
      dispensary.getItems().add(0, product);
    }
    if (deal != null) {
      fragment.deal = deal;
      for (Deal p : dispensary.getDeals()) {
        if (p.getDeal_id().equalsIgnoreCase(deal.getDeal_id())) {
          dispensary.getDeals().remove(p);
          break;
        }
      }
      dispensary.getDeals().add(0, deal);
    }
    fragment.dispensary = dispensary;
    fragment.timePickUp = time;
    if (order != null) {
      fragment.isReOrder = true;
      Gson gson = new Gson();
      // The order is serialized to JSON and read back, so the fragment works on a separate Order
      // object built from that JSON.
      fragment.order = gson.fromJson(gson.toJson(order), Order.class);
    } else {
      fragment.isReOrder = false;
    }
    return fragment;
  }

  private View tvEmptyDetail;
  private View tvEmptyDetailDeal;

  /**
   * Keeps the category lists passed in. With openFromDeeplink set, onViewCreated does not replace
   * them from the dispensary, and callServiceGetAllProducts sends no request at all.
   */
  public static FeedProfileFragment newInstance(final Dispensary dispensary,
      final ArrayList<Category> categories, final ArrayList<DealCategory> dealCategories,
      TimeReserve time) {
    FeedProfileFragment fragment = new FeedProfileFragment();
    fragment.categories = categories;
    fragment.dealCategories = dealCategories;
    fragment.dispensary = dispensary;
    fragment.timePickUp = time;
    fragment.openFromDeeplink = true;
    return fragment;
  }


  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // EventBus throws if the same subscriber registers twice, hence the check. Registration spans
    // onCreate to onDestroy, which is the fragment's whole life rather than its view's life.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  private boolean isLoading;
  private ArrayList<Product> products;

  /**
   * The event's payload is ignored. The cart is reloaded from AppPreference, and initData then
   * redraws the follow state, points and reservation button.
   */
  @Subscribe
  public void onEvent(Cart cart) {
    this.cart = AppPreference.INSTANCE.getCart();
    initData();
  }

  /**
   * After the same refresh, this switches to the rewards page. performClick runs onClick for
   * tabRewards, so the rewards info dialog can appear there on the first use.
   */
  @Subscribe
  public void onEvent(Reward rewards) {
    cart = AppPreference.INSTANCE.getCart();
    initData();
    if (segmentedGroup != null) {
      segmentedGroup.check(R.id.tabRewards);
    }
    tabRewards.performClick();
  }

  /**
   * Makes the bar transparent with a white back icon, and adds a right button that pushes
   * InformationProfileFragment for this dispensary and logs the tap to analytics.
   */
  @Override
  public void onNavigationUpdate(NavigationTopBar navigationTopBar) {
    super.onNavigationUpdate(navigationTopBar);
    navigationTopBar.getContainerView()
        .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
    navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
    navigationTopBar.getLeftButton().setImageResource(R.drawable.back_icon_white);
    navigationTopBar.addRightButton(R.drawable.if_icon, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((HomeActivity) getActivity()).pushFragment(
            InformationProfileFragment.newInstance(dispensary));
        CommonMethod.logFlurry("TapInfoButton");
        logFirebaseEvent("TapInfoButton");
      }
    }, 30, 30, 15);
  }


  private View moreInfo;
  public RecyclerView recyclerView;

  private RewardsAdapter rewardsAdapter;
  public RecyclerView rvItemRewards;

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    // Only inflates the layout here. All view lookups and data binding are done in onViewCreated.
    return inflater.inflate(R.layout.fragment_feed_profile, container, false);
  }

  private ObjectTimePickUp objectTimePickUp;
  private TextView tvNumOfReview;
  /**
   * A slot chosen earlier and passed in by a factory. slipTime preselects the first slot that
   * falls strictly after it.
   */
  private TimeReserve timePickUp;
  private boolean openFromDeeplink = false;
  /**
   * Captured when the fragment object is built, not when its view is created, and passed to
   * setCalendarFromTo for today's status.
   */
  private Calendar calendarToDay = Calendar.getInstance();
  private ArrayList<ObjectTimePickUp> objectTimePickUps;
  private ArrayList<TimeReserve> listTimeSplit;
  private ArrayList<OpenTime> openTimes;
  private OpenTime openTime;

  /**
   * The order of steps matters. Views are bound before the adapters are created. The status text
   * is set before slipTime runs, because the slot builders read tvStatus. The first-load work is
   * guarded by firstLoad, which is cleared partway through.
   */
  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initToolbar();
    numberOfReservation = (TextView) view.findViewById(R.id.numberReservation);
    layoutAdded = view.findViewById(R.id.layoutAdded);
    tvStatus = (TextView) view.findViewById(R.id.tvStatus);
    tvAddress = (TextView) view.findViewById(R.id.tvAddress);
    tvPriceRate = (TextView) view.findViewById(R.id.tvPriceRate);
    navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
    segmentedGroup = (SegmentedGroup) view.findViewById(R.id.tabContainer);
    onNavigationUpdate(navigationTopBar);

    viewPageOne = view.findViewById(R.id.page_one);
    viewPageTwo = view.findViewById(R.id.page_two);
    viewPageThree = view.findViewById(R.id.page_three);
    tvNameDis = (TextView) viewPageThree.findViewById(R.id.tvNameDis);
    tvPoint = (TextView) viewPageThree.findViewById(R.id.tvPoint);
    moreInfo = viewPageThree.findViewById(R.id.moreInfo);
    moreInfo.setOnClickListener(this);
    rvItemRewards = (RecyclerView) viewPageThree.findViewById(R.id.rvItemRewards);
    tvEmptyDetail = view.findViewById(R.id.tvEmptyDetail);
    tvEmptyDetailDeal = view.findViewById(R.id.tvEmptyDetailDeal);
    layoutDate = view.findViewById(R.id.layoutDate);
    vHolder2 = view.findViewById(R.id.vHolder2);
    tvFollow = (AutoHighlightTextView) view.findViewById(R.id.tvFollow);
    recyclerViewTime = (RecyclerView) view.findViewById(R.id.recyclerViewTime);
    tvDayPickup = (TextView) view.findViewById(R.id.dayPickup);
    viewPager = (ViewPager) view.findViewById(R.id.viewPager);
    viewPagerDeal = (ViewPager) view.findViewById(R.id.viewPagerDeal);
    recyclerViewTime.setLayoutManager(new LinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false));
    recyclerViewTime.setNestedScrollingEnabled(false);
    ratingBar = (SimpleRatingBar) view.findViewById(R.id.rateStar);
    tvNumOfReview = (TextView) view.findViewById(R.id.tvReview);
    tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
    tabLayoutDeal = (TabLayout) view.findViewById(R.id.tabLayoutDeal);
    getView().findViewById(R.id.layoutReview).setOnClickListener(this);
    layoutReview = view.findViewById(R.id.layoutReview);
    layoutStatus = view.findViewById(R.id.layoutStatus);
    layoutReview.setOnClickListener(this);

    // Removes every toolbar inset and title margin so its content starts at the edges of the
    // collapsing header.
    toolbar.setContentInsetEndWithActions(0);
    toolbar.setContentInsetsAbsolute(0, 0);
    toolbar.setContentInsetsRelative(0, 0);
    toolbar.setContentInsetStartWithNavigation(0);
    toolbar.setTitleMargin(0, 0, 0, 0);

    collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.CollapsingToolbarLayout);
    Typeface tf = FontManager.INSTANCE.getTypeface(getString(R.string.bold_font));
    collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpanedAppBar);
    collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
    collapsingToolbarLayout.setCollapsedTitleTypeface(tf);
    collapsingToolbarLayout.setExpandedTitleTypeface(tf);
    tabLayout.setupWithViewPager(viewPager);
    tabLayoutDeal.setupWithViewPager(viewPagerDeal);
    tabLayoutDeal.scrollTo(0, 0);
    tabLayout.scrollTo(0, 0);
    btView = view.findViewById(R.id.btView);
    btView.setOnClickListener(this);
    this.viewRight = view.findViewById(R.id.layoutRight);
    appBarLayout = (AppBarLayout) view.findViewById(R.id.appbarLayout);
    feedImage = (ImageView) view.findViewById(R.id.feedImage);
    tabMenu = (AutoHighLightRadioButton) view.findViewById(R.id.tabMenu);
    tabDeal = (AutoHighLightRadioButton) view.findViewById(R.id.tabDeals);
    tabRewards = (AutoHighLightRadioButton) view.findViewById(R.id.tabRewards);
    tabMenu.setOnClickListener(this);
    tabDeal.setOnClickListener(this);
    tabRewards.setOnClickListener(this);
    tvFollow.setOnClickListener(this);
    layoutDate.setOnClickListener(this);
    // The adapters survive when the view is recreated: each is built only while still null, so
    // returning to this fragment reuses the one made the first time.
    if (viewMenuChildAdapter == null) {
      viewMenuChildAdapter =
          new ViewPagerChildAdapter(getChildFragmentManager(), (HomeActivity) getActivity(),
              dispensary);
    }

    if (!openFromDeeplink) {
      categories = dispensary.getCategories();
    }

    // Finds the category holding the selected product, matched by category id, so the menu pager
    // can open on that page.
    if (product != null) {
      for (Category category : categories) {
        if (category.getCatId() == product.getCatId()) {
          this.category = category;
          break;
        }
      }
    }


    viewMenuChildAdapter.setCategories(categories, product);
    viewMenuChildAdapter.setViewType(0);
    viewPager.setAdapter(viewMenuChildAdapter);
    if (this.category != null) {
      // indexOf finds the same Category object picked by the loop above, giving the position of
      // its page.
      viewPager.setCurrentItem(categories.indexOf(this.category), true);
    }
    viewMenuChildAdapter.setActionLoadMore(this);

    // initialize deal adapter
    if (viewDealrChildAdapter == null) {
      viewDealrChildAdapter =
          new ViewPagerChildAdapter(getChildFragmentManager(), (HomeActivity) getActivity(),
              dispensary);
    }


    if (!openFromDeeplink) {
      dealCategories = dispensary.getDealCategories();
    }

    // Same lookup for the selected deal, by deal category id compared without regard to case.
    if (deal != null) {
      for (DealCategory deals : dealCategories) {
        if (deals.getDeal_cat_id().equalsIgnoreCase(deal.getDeal_cat_id())) {
          this.dealCategory = deals;
          break;
        }
      }
    }


    viewDealrChildAdapter.setDealCategories(dealCategories, deal);
    viewDealrChildAdapter.setViewType(Constants.DEAL_TYPE);
    viewPagerDeal.setAdapter(viewDealrChildAdapter);
    if (this.dealCategory != null) {
      viewPagerDeal.setCurrentItem(dealCategories.indexOf(this.dealCategory), true);
    }
    viewDealrChildAdapter.setActionLoadMore(this);


    // initialize dispensary status
    openTime = dispensary.getOpenTime();
    // Sets up today's opening window and renders the status as HTML. From API 24 the two-argument
    // fromHtml is used, because the one-argument form is deprecated there.
    openTime.setCalendarFromTo(calendarToDay, false);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      tvStatus.setText(Html.fromHtml(StringUtil.getDispensaryStatus(openTime, true)));
    } else {
      tvStatus.setText(
          Html.fromHtml(StringUtil.getDispensaryStatus(openTime, true), Html.FROM_HTML_MODE_COMPACT));
    }
    // Must come after tvStatus is set, because progressTimeReserve and splitTimeToObject both test
    // that text for "open".
    slipTime();
    // haveFound false tells checkDuplicateItem and checkDuplicateDeal that a selected product or
    // deal still has to be placed in the server lists. With neither selected, they skip all work.
    if (product == null && deal == null) {
      haveFound = true;
    } else {
      haveFound = false;
      if (deal != null) {
        segmentedGroup.check(R.id.tabDeals);
      }
    }
    // Products are loaded, and a re-order is placed, only on the first view creation. Starting at
    // page 0 makes the response replace the lists rather than merge into them.
    if (firstLoad) {
      page = 0;
      callServiceGetAllProducts();
    }
    // The re-order request runs only on the first view creation. Otherwise the stored cart, if
    // any, is taken, so a cart added while the screen was away is shown.
    if (isReOrder && firstLoad) {
      CommonMethod.logFlurry("TapRequestReservationReOrder");
      callServiceReOrder();
    } else {
      if (AppPreference.INSTANCE.getCart() != null) {
        cart = AppPreference.INSTANCE.getCart();
      }
    }
    firstLoad = false;
    // Fades the header details with the collapse. alpha = (range - |offset|) / range, so with a
    // 300 px range an offset of -150 gives 0.5, and full collapse at -300 gives 0.
    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(final AppBarLayout appBarLayout, final int i) {
        heightAppbar = appBarLayout.getTotalScrollRange();
        float abp = ((float) heightAppbar - Math.abs(i)) / (float) appBarLayout.getTotalScrollRange();
        tvAddress.setAlpha(abp);
        layoutStatus.setAlpha(abp);
        layoutReview.setAlpha(abp);

        viewRight.setAlpha(abp);
        int step0 = Math.abs(i);
        int step1 = appBarLayout.getTotalScrollRange() / 3;
        int step2 = Math.abs(i);
        int step3 = appBarLayout.getTotalScrollRange() / 3;
        int step4 = appBarLayout.getTotalScrollRange();
        int step5 = Math.abs(i);
      }
    });
    // Opening with a deal shows the deals page at once. Otherwise only the menu radio is checked;
    // check does not run onClick, so pushFragmentChild is not called on that path.
    if (deal != null) {
      pushFragmentChild(1);
      segmentedGroup.check(R.id.tabDeals);
    } else {
      segmentedGroup.check(R.id.tabMenu);
    }
    initData();
    // hide rewards
    if (dispensary.getEnable_reward() != 1 || AppPreference.INSTANCE.hideReservation()
        || dispensary.getOaLoyaltyEnabled() != 1) {
      tabRewards.setEnabled(false);
      tabRewards.setVisibility(View.GONE);
      vHolder2.setVisibility(View.GONE);
      segmentedGroup.removeView(tabRewards);
      segmentedGroup.updateBackground();
    }

    ((HomeActivity) getActivity()).setBackPressed(new HomeActivity.BackPressed() {
      @Override
      public void onBackPressed() {
        if (materialIntroView != null) {
          materialIntroView.dismiss();
        }

        if (materialIntroViewFolow != null) {

          materialIntroViewFolow.dismiss();
        }
        ((HomeActivity) getActivity()).popFragment();
      }
    });
    checkShowReward();
  }

  /**
   * Runs the first-visit tutorials. When the reward tutorial has not been shown and rewards are
   * enabled, it is shown once and its flag is set to 1. The follow counter is then raised by one
   * if it is still below 1, so the follow tutorial waits for a later visit. In every other case
   * checkShowFollow decides.
   */
  private void checkShowReward() {
    if (AppPreference.INSTANCE.getHaveShowTutorual() == 0) {
      if (dispensary.getEnable_reward() == 1) {
        showTutorial();
        AppPreference.INSTANCE.setHaveShowTutorual(1);
        if (AppPreference.INSTANCE.getHaveShowFollow() < 1) {
          AppPreference.INSTANCE.setHaveShowFollow(AppPreference.INSTANCE.getHaveShowFollow() + 1);
        }
      } else {
        checkShowFollow();
      }
    } else {
      checkShowFollow();
    }
  }

  /**
   * The follow counter moves up one step per visit while it is below 1. When it reaches 1, the
   * follow tutorial is shown and the counter is set to 2, after which nothing more happens.
   * Starting from 0: the first visit raises it to 1, and the next visit shows the tutorial.
   */
  private void checkShowFollow() {
    Log.d("___", "checkShowFollow: " + AppPreference.INSTANCE.getHaveShowFollow());
    if (AppPreference.INSTANCE.getHaveShowFollow() == 1) {
      showTutorialFollow();
      AppPreference.INSTANCE.setHaveShowFollow(2);
    } else if (AppPreference.INSTANCE.getHaveShowFollow() < 1) {
      AppPreference.INSTANCE.setHaveShowFollow(AppPreference.INSTANCE.getHaveShowFollow() + 1);
    }
  }

  /**
   * Builds the pickup days and fills the time row and the pickup dialog. When no slot list exists,
   * it returns before the dialog is made. Then layoutDate clicks do nothing, and btView clicks
   * return early, because objectTimePickUps is null.
   */
  private void slipTime() {
    if (timeReserveAdapter == null) {
      timeReserveAdapter = new TimeReserveAdapter();
    }
    timeReserveAdapter.setOnClickChooseTime(this);
    // The fulfillment time is stored for splitTimeToObject, which uses it in the ASAP label and
    // adds 15 extra minutes when it is 30.
    timejump = dispensary.getFulfillment_time();
    objectTimePickUps = progressTimeReserve(dispensary);
    if (objectTimePickUps == null) {
      return;
    }
    recyclerViewTime.setAdapter(timeReserveAdapter);
    timeReserveAdapter.notifyDataSetChanged();
    // With an earlier slot, the first day whose label appears in that slot's prefix (compared in
    // lower case) and has slots is chosen. For example, prefix "Tomorrow" matches the day labelled
    // "Tomorrow". Every other pass falls back to the first day. Any exception in this block skips
    // the rest of the block, including the day label, and setup continues with the dialog.
    try {
      if (timePickUp != null) {
        String day = null;
        for (ObjectTimePickUp objectTemp : objectTimePickUps) {
          if (timePickUp.getPrefixTime()
              .toLowerCase()
              .contains(objectTemp.getDatePicked().toLowerCase())) {
            if (objectTemp.getArrayTimeSplit().size() > 0) {
              day = objectTemp.getDatePicked();
              objectTimePickUp = objectTemp;
              timeReserveAdapter.setListTime(objectTimePickUp.getArrayTimeSplit(), null);
              timeReserveAdapter.notifyDataSetChanged();
              break;
            } else {
              objectTimePickUp = objectTimePickUps.get(0);
              timeReserveAdapter.setListTime(objectTimePickUp.getArrayTimeSplit(), null);
            }
          } else {
            objectTimePickUp = objectTimePickUps.get(0);
            timeReserveAdapter.setListTime(objectTimePickUp.getArrayTimeSplit(), null);
          }
        }

        // Selects the first slot strictly later than the earlier time and scrolls to it. The
        // prefix is the label of the day shown.
        for (TimeReserve time : timeReserveAdapter.getListTime()) {
          if (time.getCalendar().after(timePickUp.getCalendar())) {
            time.setChecked(true);
            time.setPrefixTime(day != null ? day : objectTimePickUp.getDatePicked());
            objectTimePickUp.setTimeReserve(time);
            timeReserveAdapter.notifyDataSetChanged();
            recyclerViewTime.scrollToPosition(timeReserveAdapter.getListTime().indexOf(time));
            break;
          }
        }
      } else {
        objectTimePickUp = objectTimePickUps.get(0);
        timeReserveAdapter.setListTime(objectTimePickUp.getArrayTimeSplit(), null);
      }
      tvDayPickup.setText(objectTimePickUp.getDatePicked());
    } catch (Exception ex) {
    }

    // The dialog is created once at 70% of the device height, for example 1400 px on a 2000 px
    // screen, and is given the slot list just built.
    if (dialogPickupAsap == null) {
      dialogPickupAsap = new DialogPickupAsap(getContext(),
          (int) (AppDevice.getDeviceHeight() * 0.7), objectTimePickUps);
    }
    // The dialog is reused, so it is handed the newly built list on every call. The list is also
    // stored on the dispensary object this fragment shares with its caller.
    dialogPickupAsap.setObjectTimePickUps(objectTimePickUps);
    dialogPickupAsap.setOnClickDonePickupAsap(this);
    dialogPickupAsap.setViewOnlyVisiable(View.GONE);
    dispensary.setObjectTimePickUps(objectTimePickUps);
  }

  /**
   * 0 is page product
   * 1 is page deals
   * anything else is page rewards
   *
   * @param pageNumber is number page
   */
  private void pushFragmentChild(int pageNumber) {
    // Each case switches visibility among the three page views inside this fragment and refreshes
    // that page's data. Tab taps, the deal opening and the Reward event all come through here.
    switch (pageNumber) {
      case 0:
        initDataPageMenu();
        break;
      case 1:
        initDataPageDeal();
        break;

      default:
        showPageReward();
        break;
    }
  }

  private void showPageReward() {
    tabRewards.setChecked(true);
    viewPageOne.setVisibility(View.GONE);
    viewPageTwo.setVisibility(View.GONE);
    viewPageThree.setVisibility(View.VISIBLE);
    initDataPageRewards();
  }

  /**
   * Rebuilds the reward groups from productRewards on every call; clearing first keeps repeated
   * calls from stacking duplicate groups. The balance shown here comes from reward, or "0" when
   * there is none, but initData later overwrites tvPoint with the cart's points whenever a cart
   * exists.
   */
  private void initDataPageRewards() {
    rewards.clear();
    if (tvNameDis != null) {
      tvNameDis.setText(dispensary.getDispName());
    }
    if (tvPoint != null) {
      tvPoint.setText(reward != null ? reward.getPoints() : "0");
    }

    // With no productRewards yet, no adapter is attached, and the rewards list stays empty.
    if (productRewards != null) {
      // group consecutive product rewards that share the same point value
      if (productRewards.size() > 0) {
        String point = productRewards.get(0).getPoints();
        Reward group = new Reward();
        ArrayList<ProductReward> groupProducts = new ArrayList<>();
        // Only adjacent equal values share a group. Points ["10", "10", "20", "10"] give 10:[a,
        // b], 20:[c], 10:[d]. c closes group 10 and opens [c], d closes 20 and opens [d], and
        // because d is last the check below closes the final 10 group. A single reward ["5"] gives
        // one group.
        for (ProductReward productReward : productRewards) {
          Log.d("___", "initDataPageRewarDataPageRewards: " + point);
          Log.d("___", "initDataPageRewarDataPageRewards:1 " + productReward.getPoints());
          if (point.equalsIgnoreCase(productReward.getPoints())) {
            groupProducts.add(productReward);
            Log.d("___", "1: ");
          } else {
            Log.d("___", "2: ");
            group.setProducts(groupProducts);
            group.setPoints(point);
            this.rewards.add(group);
            point = productReward.getPoints();
            groupProducts = new ArrayList<>();
            group = new Reward();
            groupProducts.add(productReward);
          }

          if (productRewards.indexOf(productReward) == (productRewards.size() - 1)) {
            Log.d("___", "3: ");
            group.setProducts(groupProducts);
            group.setPoints(point);
            this.rewards.add(group);
          }
        }
      }
      if (rewardsAdapter == null) {
        rewardsAdapter = new RewardsAdapter();
      }
      this.rewardsAdapter.setRewards(this.rewards);
      // The adapter reports a group index and an index inside that group, which map back to the
      // ProductReward shown in the redeem dialog.
      this.rewardsAdapter.setActionRedeem(new RewardsAdapter.ActionRedeem() {
        @Override
        public void onClickRedeem(int indexParent, int indexChild) {
          FeedProfileFragment.this.showDialogReWard(
              rewards.get(indexParent).getProducts().get(indexChild));
        }
      });

      rvItemRewards.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
      rvItemRewards.setAdapter(rewardsAdapter);
      rewardsAdapter.notifyDataSetChanged();
    }
  }

  private Cart cart;
  private Reward reward;
  private SegmentedGroup segmentedGroup;
  private ArrayList<ProductReward> productRewards;
  private ArrayList<Reward> rewards;

  /**
   * Redraws the header from dispensary and cart. The follow state is read back from has_followed,
   * so onClick updates that flag as well as followed. The reservation button shows only when the
   * cart has items for this same dispensary and reservations are not hidden, and its badge then
   * shows the item count.
   */
  private void initData() {
    if (rewards == null) {
      rewards = new ArrayList<>();
    }
    if (dispensary != null) {
      followed = dispensary.getHas_followed() == 1;
      setTvFollow(followed);
    }
    if (cart != null) {
      tvPoint.setText(cart.getLeft_points());

      if (cart.isHaveItem()) {
        if (cart.getDispensary().getDispId() == dispensary.getDispId()) {
          btView.setVisibility(AppPreference.INSTANCE.hideReservation() ? View.GONE : View.VISIBLE);
          numberOfReservation.setText("" + cart.getItemCount());
        } else {
          btView.setVisibility(View.GONE);
          numberOfReservation.setText("");
        }
      } else {
        btView.setVisibility(View.GONE);
        numberOfReservation.setText("");
      }
    } else {
      btView.setVisibility(View.GONE);
      numberOfReservation.setText("");
    }
    collapsingToolbarLayout.setTitle(dispensary.getDispName());
    // Splits at the first comma only, so "12 Main St, Town, ST" shows "12 Main St". A label
    // without a comma is shown whole, followed by the distance from the search point in miles.
    String[] arr = dispensary.getAddressLabel().split(",", 2);
    tvAddress.setText(
        arr[0] + " (" + StringUtil.convertMeterToMiles(
            dispensary.getDistance(CommonMethod.getLatSearch(), CommonMethod.getLngSeach()))
            + " mi.)");
    // The price range text is HTML in white, parsed the same way as the status, by API level.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      tvPriceRate.setText(
          Html.fromHtml(StringUtil.getRangeType(dispensary.getRangeType(), "#ffffff")));
    } else {
      tvPriceRate.setText(Html.fromHtml(StringUtil.getRangeType(dispensary.getRangeType(), "#ffffff"), Html.FROM_HTML_MODE_COMPACT));
    }
    ratingBar.setRating(dispensary.getAvgReview().getAvgRate());
    tvNumOfReview.setText(String.valueOf(dispensary.getAvgReview().getNumOfReviews()));
    CommonMethod.loadImage(dispensary.getCover(), feedImage, R.drawable.image_feed_profile, 10.0f);
  }

  /**
   * Adds up item prices. A null cart or an empty item list gives 0.
   */
  private float getTotalPrice(Cart cart) {
    float total = 0;
    if (cart != null) {
      for (ItemInCart item : cart.getItems()) {
        total += item.getPrice();
      }
    }
    return total;
  }

  /**
   * Read once when the fragment object is built and never reassigned here. If it is null then, the
   * follow and review taps always open RegisterFragment for this instance.
   */
  private Profile profile = AppPreference.INSTANCE.getProfile();
  private boolean isShowReward;
  /**
   * True once the selected product or deal has been placed, or when there is none. Product and
   * deal share this flag.
   */
  private boolean haveFound;
  /**
   * The next page to request. It starts at 0 on the first load and rises only after a successful
   * response, so a failed request is retried with the same page.
   */
  private int page;
  public RecyclerView recyclerViewTime;
  /**
   * Cleared when a later page returns zero products (for loadMoreMenu) or zero deals (for
   * loadMoreDeal). A request is still sent while either flag is true.
   */
  private boolean loadMoreMenu = true;
  private boolean loadMoreDeal = true;
  private ViewPager viewPager;
  private ViewPagerChildAdapter viewMenuChildAdapter;
  private ViewPagerChildAdapter viewDealrChildAdapter;
  private TimeReserveAdapter timeReserveAdapter;
  private DialogPickupAsap dialogPickupAsap;
  private View vHolder2;
  private CustomViewDialog infoDialog;
  private int timejump;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvFollow:
        // The toggle is applied locally at once: button, followings list, has_followed and the
        // cached dispensary list. haveChangeFollow makes onDestroyView send the final state.
        // Toggling twice returns to the start but still sends a request.
        if (profile == null) {
          ((HomeActivity) getActivity()).pushFragment(RegisterFragment.newInstance(),
              R.anim.slide_from_right_to_left_in);
        } else {
          haveChangeFollow = true;
          followed = !followed;
          setStatusFollowDispensary(followed);
          if (!followed) {
            AppPreference.INSTANCE.getFollowings().getDispensaries().remove(dispensary);
            dispensary.setHas_followed(0);
          } else {
            AppPreference.INSTANCE.getFollowings().getDispensaries().add(dispensary);
            dispensary.setHas_followed(1);
            CommonMethod.logFlurry("TapFollowDispensary");
            logFirebaseEvent("TapFollowDispensary");
          }
          setTvFollow(followed);
        }
        break;
      case R.id.tabMenu:
        CommonMethod.logFlurry("TapMenuTab");
        logFirebaseEvent("TapMenuTab");
        pushFragmentChild(0);
        break;
      case R.id.tabDeals:
        pushFragmentChild(1);
        CommonMethod.logFlurry("TapDealsTab");
        logFirebaseEvent("TapDealsTab");
        break;
      case R.id.tabRewards:
        // The rewards info dialog opens on the first tap ever, guarded by a flag stored in
        // AppPreference. The rewards page is shown on every tap.
        if (AppPreference.INSTANCE.getHaveShowReward() == 0) {
          showDialogInfoReward();

          AppPreference.INSTANCE.setHaveShowReward(1);
        }
        pushFragmentChild(2);
        CommonMethod.logFlurry("TapRewardsTab");
        break;
      case R.id.layoutDate:
        // The dialog is null when slipTime found no slot list.
        if (dialogPickupAsap != null) {
          dialogPickupAsap.show();
        }
        break;
      case R.id.moreInfo:
        showDialogInfoReward();
        break;
      case R.id.layoutReview:
        if (profile == null) {
          ((HomeActivity) getActivity()).pushFragment(RegisterFragment.newInstance(),
              R.anim.slide_from_right_to_left_in);
        } else {
          CommonMethod.logFlurry("TapReviews");
          logFirebaseEvent("TapReviews");
          // Avoids pushing a second review list when one is already the current fragment.
          if (!(((HomeActivity) getActivity()).getCurrentFragment()
              instanceof DispensaryListReviewsFragment)) {
            ((HomeActivity) getActivity()).pushFragment(
                DispensaryListReviewsFragment.newInstance(dispensary));
          }
        }
        break;
      // Does nothing without slot days or when OrderFragment is already on top. An OrderFragment
      // found in the back stack is moved to the top at its index instead of being built again.
      // initData hides btView unless cart is non-null with items from this dispensary, which is
      // why cart is used here without a null check.
      case R.id.btView:
        logFirebaseEvent("TapViewReservation");
        Fragment orderFragment = null;
        int index = 0;
        boolean isHaveFragment = false;
        if (objectTimePickUps == null || ((HomeActivity) getActivity()).getCurrentFragment()
            instanceof OrderFragment) {
          return;
        }
        if (((HomeActivity) getActivity()).getBackStack().size() > 0) {
          for (Fragment fragment : ((HomeActivity) getActivity()).getBackStack()) {
            if (fragment instanceof OrderFragment) {
              orderFragment = fragment;
              index = ((HomeActivity) getActivity()).getBackStack().indexOf(fragment);
              isHaveFragment = true;
              break;
            }
          }
          if (!isHaveFragment) {
            cart.setDispensary(dispensary);
            ((HomeActivity) getActivity()).pushFragment(OrderFragment.newInstance(cart, isReOrder),
                R.anim.slide_up);
          } else {
            ((HomeActivity) getActivity()).changeTopFragment(orderFragment, index);
          }
        } else {
          cart.setDispensary(dispensary);
          ((HomeActivity) getActivity()).pushFragment(OrderFragment.newInstance(cart, isReOrder),
              R.anim.slide_up);
        }
        break;
      default:
        break;
    }
  }

  /**
   * getString and getResources need an attached fragment. This is also called from network
   * callbacks after onDestroyView, so it returns when there is no activity.
   */
  private void setTvFollow(boolean followed) {
    if (getActivity() == null) return;
    if (!followed) {
      tvFollow.setText(getString(R.string.follow));
      tvFollow.setTextColor(getResources().getColor(R.color.text_color));
      tvFollow.setBackground(getResources().getDrawable(R.drawable.backgourd_border_followbutton));
    } else {
      tvFollow.setText(getString(R.string.following));
      tvFollow.setTextColor(getResources().getColor(R.color.white));
      tvFollow.setBackground(getResources().getDrawable(R.drawable.background_border_following));
    }
  }

  /**
   * Fetches the next page of products and deals together. Only one request runs at a time, and
   * deep-link instances never send one. Page 0 replaces both lists; later pages merge into them by
   * category id. Both adapters are then refreshed, and page moves on.
   */
  private void callServiceGetAllProducts() {
    // Equivalent to not loading and either list still able to grow. One response carries both
    // lists, so a page is fetched while either still has content.
    if ((!isLoading && loadMoreMenu) || (!isLoading && loadMoreDeal)) {
      if (openFromDeeplink != true) {
        isLoading = true;
        ApiClient.getService()
            .getAllProducts(dispensary.getDispId(), page)
            .enqueue(new Callback<DispensaryRespone>() {
              @Override
              public void onResponse(Call<DispensaryRespone> call,
                  Response<DispensaryRespone> response) {
                isLoading = false;
                if (response.isSuccessful()) {
                  if (response.body().isSuccess()) {
                    // Null reward fields keep the earlier values, so a page without rewards does
                    // not blank the rewards page.
                    if (response.body().getDispensary_rewards() != null) {
                      productRewards = response.body().getDispensary_rewards();
                    }
                    if (response.body().getDispensary().getReward() != null) {
                      reward = response.body().getDispensary().getReward();
                    }
                    initDataPageRewards();
                    if (page == 0) {
                      // On page 0, the selected item is put first in its category. Later pages
                      // pass false: the passed item already sits first, so a server copy found on
                      // a later page is only removed.
                      categories = checkDuplicateItem(response.body().getCategories(), true);
                      dealCategories = checkDuplicateDeal(response.body().getDeal_categories(), true);
                    } else {
                      addMoreProducts(checkDuplicateItem(response.body().getCategories(), false));
                      addMoreDeals(checkDuplicateDeal(response.body().getDeal_categories(), false));
                      if (progressCountAllDeal(response.body().getDeal_categories()) == 0) {
                        loadMoreDeal = false;
                      }
                      if (progressCountAllProduct(response.body().getCategories()) == 0) {
                        loadMoreMenu = false;
                      }
                    }

                    int temp = page;
                    if (viewDealrChildAdapter != null) {
                      viewDealrChildAdapter.setDealCategories(dealCategories, deal);
                      viewDealrChildAdapter.notifyDataSetChanged();
                    }
                    if (viewMenuChildAdapter != null) {
                      viewMenuChildAdapter.setCategories(categories, product);
                      viewMenuChildAdapter.notifyDataSetChanged();
                    }
                    page++;
                  } else {
                    // Only error codes below -1000 are shown to the user. Any other unsuccessful
                    // body is dropped without a message.
                    if (response.body().getCode() < -1000) {
                      showAlert("Message", response.body().getErrorMessage(),
                          getActivity());
                    }
                  }
                } else {
                  showAlert("Error", response.message());
                }
                hideProgressDialog();
              }

              @Override
              public void onFailure(Call<DispensaryRespone> call, Throwable t) {
                hideProgressDialog();
                isLoading = false;
                showAlert("Error", t.getMessage());
              }
            });
      }
    }
  }

  private boolean haveChangeFollow;

  /**
   * Changes the list in place and returns the same list. With category 7 holding [X, P, Y] and P
   * selected, showTop gives [P, X, Y], where the inserted P is this.product, not the server's
   * copy. The insertion happens even when no server copy is found. haveFound is set only when one
   * is removed, so a later page can still remove it.
   */
  private ArrayList<Category> checkDuplicateItem(ArrayList<Category> list, boolean showTop) {
    // remove the initially selected product from its category, optionally moving it to the top
    if (product != null && !haveFound) {
      for (Category category : list) {
        if (category.getCatId() == product.getCatId()) {
          for (Product product : category.getProducts()) {
            if (this.product.getProductId() == product.getProductId()) {
              category.getProducts().remove(product);
              haveFound = true;
              break;
            }
          }
          if (showTop) {
            category.getProducts().add(0, this.product);
          }
          break;
        }
      }
    }

    return list;
  }

  /**
   * Same rule for deals, matched by category and deal id without regard to case. haveFound is
   * shared, and onResponse runs the product check first. Once that finds its product, this check
   * is skipped.
   */
  private ArrayList<DealCategory> checkDuplicateDeal(ArrayList<DealCategory> list, boolean isTop) {
    // remove the initially selected deal from its category, optionally moving it to the top
    if (deal != null && !haveFound) {
      for (DealCategory dealCategory : list) {
        if (dealCategory.getDeal_cat_id().equalsIgnoreCase(deal.getDeal_cat_id())) {
          for (Deal product : dealCategory.getDeals()) {
            if (this.deal.getDeal_id().equalsIgnoreCase(product.getDeal_id())) {
              dealCategory.getDeals().remove(product);
              haveFound = true;
              break;
            }
          }
          if (isTop) {
            dealCategory.getDeals().add(0, this.deal);
          }
          break;
        }
      }
    }
    return list;
  }

  /**
   * Appends each response category's deals to the existing category with the same id. Response
   * categories with no match are dropped. Existing [A:[a1]] with response [A:[a2], B:[b1]] becomes
   * [A:[a1, a2]].
   */
  private void addMoreDeals(ArrayList<DealCategory> response) {
    if (dealCategories != null && response != null) {
      for (DealCategory temp1 : dealCategories) {
        for (DealCategory temp2 : response) {
          if (temp1.getDeal_cat_id() != null
              && temp1.getDeal_cat_id().equalsIgnoreCase(temp2.getDeal_cat_id())) {
            temp1.getDeals().addAll(temp2.getDeals());
            break;
          }
        }
      }
    }
  }

  /**
   * Same merge for products, matched by integer category id. New categories on later pages are not
   * added.
   */
  private void addMoreProducts(ArrayList<Category> response) {
    if (categories != null && response != null) {
      for (Category temp1 : categories) {
        for (Category temp2 : response) {
          if (temp1.getCatId() == temp2.getCatId()) {
            temp1.getProducts().addAll(temp2.getProducts());
            break;
          }
        }
      }
    }
  }

  /**
   * Stores the tapped slot on the day shown, stamping it with that day's label, which is the
   * prefix slipTime later matches. A null time clears the choice. objectTimePickUp must already be
   * set by slipTime.
   */
  @Override
  public void onClickInTime(TimeReserve time) {
    if (time != null) {
      time.setPrefixTime(tvDayPickup.getText().toString());
    }
    objectTimePickUp.setTimeReserve(time);
  }

  /**
   * Sends 1 to follow and 0 to unfollow. Only a successful body with a nonzero disp_id keeps the
   * local state. Every other outcome flips followed back and reapplies it to the button and the
   * cached dispensary list.
   */
  private void callServiceFollowing(int dispId, int follow) {
    ApiClient.getService()
        .followDespensary(dispId, follow)
        .enqueue(new Callback<FollowResponse>() {
          @Override
          public void onResponse(Call<FollowResponse> call, Response<FollowResponse> response) {
            if (response.isSuccessful()) {
              if (response.body().isSuccess()) {
                if (response.body().getDisp_id() != 0) {
                  setStatusFollowDispensary(followed);
                } else {
                  followed = !followed;
                  setStatusFollowDispensary(followed);
                }
              } else {
                followed = !followed;
                setStatusFollowDispensary(followed);
              }
            } else {
              followed = !followed;
              setStatusFollowDispensary(followed);
              if (response.body() != null && response.body().getCode() < -1000 && getActivity() != null) {
                showAlert("Message", response.body().getErrorMessage(), getActivity());
              }
            }
          }

          @Override
          public void onFailure(Call<FollowResponse> call, Throwable t) {
            if (getActivity() != null) showAlert("Error", t.getMessage());
            followed = !followed;
            setStatusFollowDispensary(followed);
          }
        });
  }

  /**
   * Redraws the button, then sets has_followed to 1 or 0 on the first cached dispensary with the
   * same id. With no cached list, only the button changes.
   */
  private void setStatusFollowDispensary(boolean status) {
    setTvFollow(status);
    if (AppPreference.INSTANCE.getListDispensaryResponse() == null) {
      return;
    }
    if (status) {

      for (Dispensary disp : AppPreference.INSTANCE.getListDispensaryResponse().getDispensaries()) {
        if (disp.getDispId() == dispensary.getDispId()) {
          disp.setHas_followed(1);
          break;
        }
      }
    } else {
      for (Dispensary disp : AppPreference.INSTANCE.getListDispensaryResponse().getDispensaries()) {
        if (disp.getDispId() == dispensary.getDispId()) {
          disp.setHas_followed(0);
          break;
        }
      }
    }
  }

  /**
   * Needs order, which is set only when isReOrder is true. The cart returned by the server becomes
   * the stored cart, and the header is redrawn; a null cart changes nothing.
   */
  private void callServiceReOrder() {
    showProgressDialog(getContext());
    ApiClient.getService().reOrder(order.getOrder_id()).enqueue(new Callback<CartResponse>() {
      @Override
      public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
        hideProgressDialog();
        if (response.isSuccessful()) {
          if (response.body().isSuccess()) {
            if (response.body().getCart() != null) {
              cart = response.body().getCart();
              AppPreference.INSTANCE.setCart(cart);
              initData();
            }
          } else {
            if (response.body().getCode() < -1000) {
              showAlert("Message", response.body().getErrorMessage(), getActivity());
            }
          }
        } else {
          showAlert("Error", response.message());
        }
      }

      @Override
      public void onFailure(Call<CartResponse> call, Throwable t) {
        hideProgressDialog();
        showAlert("Error", t.getMessage());
      }
    });
  }

  /**
   * Each old item is replaced by a new item with the same product id, the last match winning.
   * Items found only in the new cart are not added. List.set is not a structural change, so it
   * does not break the for-each loop.
   */
  private void repleaceItems(Cart cartOld, Cart cartNew) {
    for (ItemInCart item : cartOld.getItems()) {
      for (ItemInCart newItem : cartNew.getItems()) {
        if (item.getProductId() == newItem.getProductId()) {
          cartOld.getItems().set(cartOld.getItems().indexOf(item), newItem);
        }
      }
    }
    AppPreference.INSTANCE.setCart(cartOld);
    initData();
  }

  /**
   * Shows the menu page and rebinds the adapter. addOnPageChangeListener appends, so each call
   * adds one more TabLayout sync listener. setOnPageChangeListener replaces the single listener
   * below.
   */
  private void initDataPageMenu() {
    Log.d("___", "pushFragmentChild: ");
    tabMenu.setChecked(true);
    viewPageThree.setVisibility(View.GONE);
    viewPageOne.setVisibility(View.VISIBLE);
    viewPageTwo.setVisibility(View.GONE);
    if (categories == null) {
      categories = new ArrayList<>();
    }
    viewMenuChildAdapter.setReOrder(isReOrder);
    viewMenuChildAdapter.setCategories(categories, product);
    viewMenuChildAdapter.setDispensary(dispensary);
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(final int position, final float positionOffset,
          final int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(final int position) {
        // A page title equal to one of the fixed names, ignoring case, logs a matching analytics
        // event. Other titles log nothing.
        String tab = (String) viewMenuChildAdapter.getPageTitle(position);
        if (tab.equalsIgnoreCase("Topicals")) {
          logFirebaseEvent("TapTopicals");
          CommonMethod.logFlurry("TapTopicals");
        } else if (tab.equalsIgnoreCase("Tincture")) {
          logFirebaseEvent("TapTincture");
          CommonMethod.logFlurry("TapTincture");
        } else if (tab.equalsIgnoreCase("Drink")) {
          logFirebaseEvent("TapDrink");
          CommonMethod.logFlurry("TapDrink");
        } else if (tab.equalsIgnoreCase("Wax")) {
          logFirebaseEvent("TapWax");
          CommonMethod.logFlurry("TapWax");
        } else if (tab.equalsIgnoreCase("Edible")) {
          logFirebaseEvent("TapEdible");
          CommonMethod.logFlurry("TapEdible");
        } else if (tab.equalsIgnoreCase("Hybrid")) {
          logFirebaseEvent("TapHybrid");
          CommonMethod.logFlurry("TapHybrid");
        } else if (tab.equalsIgnoreCase("Sativa")) {
          logFirebaseEvent("TapSativa");
          CommonMethod.logFlurry("TapSativa");
        } else if (tab.equalsIgnoreCase("Indica")) {
          CommonMethod.logFlurry("TapIndica");
          logFirebaseEvent("TapIndica");
        }
      }

      @Override
      public void onPageScrollStateChanged(final int state) {
      }
    });
    // An empty category list shows the empty-state text instead of the pager.
    if (categories == null || categories.size() == 0) {
      tvEmptyDetail.setVisibility(View.VISIBLE);
    } else {
      tvEmptyDetail.setVisibility(View.GONE);
    }
    viewMenuChildAdapter.notifyDataSetChanged();
  }

  /**
   * Same switch for the deals page, with its own tab sync listener, which is also appended on
   * every call.
   */
  private void initDataPageDeal() {
    tabDeal.setChecked(true);
    viewPageOne.setVisibility(View.GONE);
    viewPageThree.setVisibility(View.GONE);
    viewPageTwo.setVisibility(View.VISIBLE);
    if (dealCategories == null) {
      dealCategories = new ArrayList<>();
    }
    viewDealrChildAdapter.setDealCategories(dealCategories, deal);
    viewDealrChildAdapter.setDispensary(dispensary);
    viewPagerDeal.addOnPageChangeListener(
        new TabLayout.TabLayoutOnPageChangeListener(tabLayoutDeal));
    viewDealrChildAdapter.notifyDataSetChanged();
    if (dealCategories == null || dealCategories.size() == 0) {
      tvEmptyDetailDeal.setVisibility(View.VISIBLE);
    } else {
      tvEmptyDetailDeal.setVisibility(View.GONE);
    }
  }

  /**
   * Nothing is written to outState, so the fields set by newInstance are not carried in the
   * bundle.
   */
  @Override
  public void onSaveInstanceState(final Bundle outState) {
  }

  /**
   * Clears the shared static slot list held by CommonMethod. If the follow state changed while
   * this view existed, the final state is sent once. An unfollow also posts the dispensary to
   * EventBus subscribers.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    CommonMethod.listTimeSplitToNext = null;
    if (haveChangeFollow) {
      if (!followed) {
        callServiceFollowing(dispensary.getDispId(), 0);
        EventBus.getDefault().post(dispensary);
      } else {
        callServiceFollowing(dispensary.getDispId(), 1);
      }
    }
  }

  /**
   * getDatePicked is used as an index into objectTimePickUps, and getHourPicked as an index into
   * that day's slots. The dialog's positions must therefore follow the list given to
   * setObjectTimePickUps. For example, 1 and 4 pick the fifth slot of the second day. The choice
   * is cleared on every day before being set on this one.
   */
  @Override
  public void onClickDonePickupAsapListener(TimeReserve time) {
    time.setChecked(true);
    objectTimePickUp = objectTimePickUps.get(time.getDatePicked());
    tvDayPickup.setText(time.getPrefixTime());
    timeReserveAdapter.setUncheckAll();
    timeReserveAdapter.setListTime(objectTimePickUp.getArrayTimeSplit(), null);
    timeReserveAdapter.getListTime().get(time.getHourPicked()).setChecked(true);
    int temp = time.getHourPicked();
    for (ObjectTimePickUp obj : objectTimePickUps) {
      obj.setTimeReserve(null);
    }
    objectTimePickUp.setTimeReserve(time);
    timeReserveAdapter.notifyDataSetChanged();
    recyclerViewTime.scrollToPosition(temp);
  }

  private CustomViewDialog dialogRedeem;
  private View tvRedeem;
  private View tvOutStock;
  private ImageView imgItemReward;
  /**
   * Total products over all categories. For example, categories of 3, 0 and 2 give 5, and a null
   * list gives 0. A later page totalling 0 stops menu loading.
   */
  private int progressCountAllProduct(ArrayList<Category> list) {
    int total = 0;
    if (list!=null) {
      for (Category category : list) {
        total += category.getProducts().size();
      }
    }
    return total;
  }
  /**
   * Same total for deals; 0 from a later page stops deal loading.
   */
  private int progressCountAllDeal(ArrayList<DealCategory> list) {
    int total = 0;
    if (list!=null) {
      for (DealCategory category : list) {
        total += category.getDeals().size();
      }
    }
    return total;
  }
  /**
   * Builds pickup slots for the next three open days, starting today. tvStatus must already hold
   * the dispensary status, because today's window gets the open flag only when that text contains
   * "open". Days whose from or to time is -1 are closed and skipped. Each OpenTime is added at most
   * once, so with fewer than three open days a week gives fewer days. setCalendarFromTo resets its
   * calendars in place before splitting.
   */
  public ArrayList<ObjectTimePickUp> progressTimeReserve(Dispensary dispensary) {
    ArrayList<ObjectTimePickUp> arrayObject;
    // Weekday names in US English, so matching against openTime.getDay() does not depend on the
    // device language.
    SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.US);
    Calendar calendar = Calendar.getInstance();
    if (openTimes == null) {
      openTimes = new ArrayList<>();
    } else {
      openTimes.clear();
    }
    // With no open day, openTimes stays empty and no slots are built.
    if (haveOpenDay()) {
      int indexDay = 0;
      // collect the next three open days, or each open day once when fewer are open in a week
      collect:
      while (openTimes.size() < 3) {
        // calendar moves forward as days match, so one pass can collect several days in a row.
        // Today Friday with entries Monday to Sunday collects Friday, Saturday and Sunday in one
        // pass.
        for (OpenTime openTime : dispensary.getOpenTimes()) {
          if (dayNameFormat.format(calendar.getTime())
              .toLowerCase()
              .contains(openTime.getDay().toLowerCase())) {
            // A day counts as closed here when either time is -1; the calendar skips past it.
            if (openTime.getFromTime() == -1 || openTime.getToTime() == -1) {
              calendar.add(Calendar.DAY_OF_WEEK, 1);
            } else if (openTimes.contains(openTime)) {
              break collect;
            } else {
              // Only the first collected day is tested against the status text: a lower-cased
              // status containing "open" passes true.
              if (indexDay == 0) {
                if (tvStatus.getText().toString().toLowerCase().contains("open")) {
                  openTime.setCalendarFromTo(calendar, true);
                } else {
                  openTime.setCalendarFromTo(calendar, false);
                }
                openTimes.add(openTime);
                indexDay++;
                calendar.add(Calendar.DAY_OF_WEEK, 1);
              } else {
                openTime.setCalendarFromTo(calendar, false);
                openTimes.add(openTime);
                calendar.add(Calendar.DAY_OF_WEEK, 1);
              }
            }
          }
          // Stops the pass as soon as three days are held.
          if (openTimes.size() > 2) {
            break;
          }
        }
      }
    }
    arrayObject = progressSplitTime(openTimes);
    return arrayObject;
  }

  /**
   * Emits one slot every 15 minutes from each day's start through its end inclusive, so 9:00 to
   * 10:00 gives 9:00, 9:15, 9:30, 9:45 and 10:00. The loop moves the OpenTime's own start calendar
   * forward, so setCalendarFromTo must reset it before the next split, as progressTimeReserve
   * does.
   */
  public ArrayList<ObjectTimePickUp> progressSplitTime(ArrayList<OpenTime> openTimes) {
    if (listTimeSplit == null) {
      listTimeSplit = new ArrayList<>();
    } else {
      listTimeSplit.clear();
    }
    for (OpenTime openTime : openTimes) {
      while (openTime.getCalendarFromTime().before(openTime.getCalendarToTime()) || openTime.getCalendarFromTime()
          .compareTo(openTime.getCalendarToTime()) == 0) {

        TimeReserve time = new TimeReserve();
        time.setTime(CommonMethod.timeFormat.format(openTime.getCalendarFromTime().getTime()));
        time.setDate(CommonMethod.dayFormat.format(openTime.getCalendarFromTime().getTime()));
        // Each slot gets its own Calendar copy, so moving the start calendar afterward does not
        // change slots already built.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(openTime.getCalendarFromTime().getTime());
        time.setCalendar(calendar);
        listTimeSplit.add(time);
        openTime.getCalendarFromTime().add(Calendar.MINUTE, 15);
      }
    }
    return splitTimeToObject(listTimeSplit);
  }

  /**
   * Groups future slots into days in list order. A day is closed when the weekday name changes or
   * at the last slot, and is labelled with the previous slot's date. The method assigns the
   * objectTimePickUps field and returns it; with no slots it returns the field unchanged. The
   * local objectTimePickUp shadows the field of the same name.
   */
  private ArrayList<ObjectTimePickUp> splitTimeToObject(ArrayList<TimeReserve> listSplitTime) {
    if (listSplitTime.size() != 0) {
      // US English weekday names, as in progressTimeReserve.
      SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.US);
      String dayNameBefore = dayNameFormat.format(listSplitTime.get(0).getCalendar().getTime());
      objectTimePickUps = new ArrayList<>();
      ObjectTimePickUp objectTimePickUp = new ObjectTimePickUp();
      ArrayList<TimeReserve> arrTime = new ArrayList<>();
      boolean noToday = false;
      boolean pass = false;
      for (int i = 0; i < listSplitTime.size(); i++) {
        // Slots at or before now are skipped.
        if (listSplitTime.get(i).getCalendar().after(Calendar.getInstance())) {
          if (dayNameBefore.equalsIgnoreCase(
              dayNameFormat.format(listSplitTime.get(i).getCalendar().getTime()))
              && i != listSplitTime.size() - 1) {
            arrTime.add(listSplitTime.get(i));
          } else {
            Calendar aux = Calendar.getInstance();
            objectTimePickUp.setCalendar(listSplitTime.get(i - 1).getCalendar());
            noToday = false;
            // The day is "Today" when the previous slot's formatted date contains today's full
            // weekday name.
            if (CommonMethod.dayFormat.format(listSplitTime.get(i - 1).getCalendar().getTime())
                .contains(dayNameFormat.format(aux.getTime()))) {
              objectTimePickUp.setDatePicked("Today");
              // When the status contains "open", the first slot of today is replaced (or, if there
              // is none, one is added) by an ASAP slot 15 minutes from now, or 30 when timejump is
              // 30. For example, at 14:00 with timejump 30 the label is "ASAP 30 min-" followed by
              // 14:30 in timeFormat.
              if (tvStatus.getText().toString().toLowerCase().contains("open")) {
                aux.add(Calendar.MINUTE, 15);
                TimeReserve objectAux = new TimeReserve();
                objectAux.setCalendar(aux);
                objectAux.setDate(CommonMethod.dayFormat.format(listSplitTime.get(i - 1).getCalendar().getTime()));
                if (timejump == 30) {
                  aux.add(Calendar.MINUTE, 15);
                  pass = true;
                }
                objectAux.setTime("ASAP " + timejump + " min-" + CommonMethod.timeFormat.format(aux.getTime()));
                if (arrTime.size() != 0) {
                  arrTime.set(0, objectAux);
                } else {
                  arrTime.add(0, objectAux);
                }
              }
            } else {
              // A day that is neither today nor tomorrow gets no label, and it is kept only when
              // no day has been added yet.
              noToday = true;
              aux = Calendar.getInstance();
              aux.add(Calendar.DAY_OF_WEEK, 1);
              if (CommonMethod.dayFormat.format(listSplitTime.get(i - 1).getCalendar().getTime())
                  .contains(dayNameFormat.format(aux.getTime()))) {
                objectTimePickUp.setDatePicked("Tomorrow");
                noToday = false;
              }
            }
            objectTimePickUp.setArrayTimeSplit(arrTime);
            // Days with no slots are never added.
            if (!noToday) {
              if (objectTimePickUp.getArrayTimeSplit().size() != 0) {
                objectTimePickUps.add(objectTimePickUp);
              }
            } else {
              if (objectTimePickUps.size() < 1
                  && objectTimePickUp.getArrayTimeSplit().size() != 0) {
                objectTimePickUps.add(objectTimePickUp);
              }
            }

            arrTime = new ArrayList<>();
            // The slot that closed the day starts the next group, except when pass was set by the
            // 30-minute ASAP case; then it is not carried over.
            if (!pass) {
              arrTime.add(listSplitTime.get(i));
            } else {
              pass = false;
            }
            objectTimePickUp = new ObjectTimePickUp();
            dayNameBefore = dayNameFormat.format(listSplitTime.get(i).getCalendar().getTime());
          }
        } else {
          // A past slot still updates dayNameBefore. If all of today's slots are past, the first
          // future slot compares equal to its own day, and no empty group is closed.
          dayNameBefore = dayNameFormat.format(listSplitTime.get(i).getCalendar().getTime());
        }
      }
    }
    return objectTimePickUps;
  }

  private CustomViewDialog dialogAddMoreReward;
  private CustomViewDialog dialogApologize;

  /**
   * The dialog and its views are built once. Each call refills the title, points, description,
   * availability and image, and replaces the redeem listener so it acts on this reward.
   */
  private void showDialogReWard(ProductReward productReward) {
    if (dialogRedeem == null) {
      dialogRedeem = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_redeem);
      dialogRedeem.setAnimationUpDown();
      tvNameReward = (TextView) dialogRedeem.getDialogView().findViewById(R.id.tvNameReward);
      tvPointReward = (TextView) dialogRedeem.getDialogView().findViewById(R.id.tvPointReward);
      tvDescriptionReward = (TextView) dialogRedeem.getDialogView().findViewById(R.id.tvDescriptionReward);
      tvRedeem = dialogRedeem.getDialogView().findViewById(R.id.tvRedeem);
      tvOutStock = dialogRedeem.getDialogView().findViewById(R.id.tvOutStock);
      imgItemReward = (ImageView) dialogRedeem.getDialogView().findViewById(R.id.imgItemReward);
    }

    if (productReward.isNotAvailible()) {
      tvRedeem.setVisibility(View.GONE);
      tvOutStock.setVisibility(View.VISIBLE);
    } else {
      tvRedeem.setVisibility(View.VISIBLE);
      tvOutStock.setVisibility(View.GONE);
    }

    tvNameReward.setText(productReward.getReward_title());
    tvPointReward.setText(getString(R.string.point, productReward.getPoints()));
    tvDescriptionReward.setText(productReward.getDescription());

    Glide.with(getContext()).load(productReward.getImage()).asBitmap().placeholder(R.drawable.rewards_icon).error(R.drawable.rewards_icon).centerCrop().into(new BitmapImageViewTarget(imgItemReward));


    tvRedeem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        dialogRedeem.dismiss();
        if (reward != null) {
          // The balance must be at least the cost, so 100 points can redeem a 100-point reward.
          // Both values are parsed as int, and non-numeric text throws NumberFormatException.
          if (Integer.parseInt(reward.getPoints()) >= Integer.parseInt(productReward.getPoints())) {
            // A cart that already holds reward items, as judged by isNullArray, asks before
            // replacing them. Otherwise, or when there is no cart, the reward is added directly.
            if (cart != null) {
              if (CommonMethod.isNullArray(cart.getReward_items())) {
                callServiceAddReward(Integer.parseInt(productReward.getReward_id()));
              } else {
                showdialogAddMoreReward(Integer.parseInt(productReward.getReward_id()));
              }
            } else {
              callServiceAddReward(Integer.parseInt(productReward.getReward_id()));
            }
          } else {
            showDialogApologize();
          }
        } else {
          showDialogApologize();

        }
      }
    });
    dialogRedeem.show();
  }

  /**
   * Labels are swapped against ids. btnCancel reads "Yes" and adds the reward, while btnContinue
   * reads "Nevermind" and only closes. The dialog is built once; the Yes listener is attached on
   * every call, so it adds the reward asked about.
   */
  private void showdialogAddMoreReward(int reward_id) {

    if(dialogAddMoreReward== null){
      dialogAddMoreReward = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_new_cart);
      dialogAddMoreReward.getDialogView().getWindow().getAttributes()
          .windowAnimations = R.style.ShowDialogAnimation;
      dialogAddMoreReward.getDialogView().getWindow().getAttributes().gravity = Gravity.CENTER;
      ((TextView) dialogAddMoreReward.getDialogView().findViewById(R.id.titleDialog)).setText("Add New Reward?");
      ((TextView) dialogAddMoreReward.getDialogView().findViewById(R.id.contentDialog)).setText("Do you want to remove the currently reward to replace with this reward");
      ((TextView) dialogAddMoreReward.getDialogView().findViewById(R.id.btnContinue)).setText("Nevermind");
      ((TextView) dialogAddMoreReward.getDialogView().findViewById(R.id.btnCancel)).setText("Yes");
      dialogAddMoreReward.getDialogView().findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          dialogAddMoreReward.dismiss();
        }
      });
    }
    dialogAddMoreReward.getDialogView().findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        callServiceAddReward(reward_id);
        dialogAddMoreReward.dismiss();
      }
    });

    dialogAddMoreReward.show();
  }

  /**
   * Built once with a single "ok" button that only closes it; the second button and the divider
   * are hidden.
   */
  private void showDialogApologize() {
    if (dialogApologize == null) {
      dialogApologize = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_new_cart);
      ((TextView) dialogApologize.getDialogView().findViewById(R.id.titleDialog)).setText("Not Enough Points");
      ((TextView) dialogApologize.getDialogView().findViewById(R.id.contentDialog)).setText(
          "We apologize but you do not have enough points to redeem this reward. Please select another reward.");
      dialogApologize.getDialogView().findViewById(R.id.viewLine).setVisibility(View.GONE);
      dialogApologize.getDialogView().findViewById(R.id.btnContinue).setVisibility(View.GONE);
      dialogApologize.setGravity(Gravity.CENTER, -1, -2);
      ((TextView) dialogApologize.getDialogView().findViewById(R.id.btnCancel)).setText("ok");
      dialogApologize.getDialogView().findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          dialogApologize.dismiss();
        }
      });
    }
    dialogApologize.show();
  }

  /**
   * Fetches the next page of both lists. A call made while a request is in flight is dropped by
   * the isLoading check.
   */
  @Override
  public void onActionLoadMore() {
    callServiceGetAllProducts();
  }

  @Override
  public void onActionLoadMoreDeal() {
    callServiceGetAllProducts();
  }

  /**
   * The server returns the updated cart, which is stored and redrawn. A null cart changes nothing,
   * and every failure is shown with the title "Message".
   */
  private void callServiceAddReward(int rewardId) {
    showProgressDialog(getContext());
    ApiClient.getService().addReward(rewardId).enqueue(new Callback<CartResponse>() {
      @Override
      public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
        hideProgressDialog();
        if (response.isSuccessful()) {
          if (response.body().isSuccess()) {
            if (response.body().getCart() != null) {
              cart = response.body().getCart();
              AppPreference.INSTANCE.setCart(cart);
              initData();
            }
          } else {
            if (response.body().getCode() < -1000) {
              showAlert("Message", response.body().getErrorMessage(), getActivity());
            }
          }
        } else {
          showAlert("Message", response.message());
        }
      }

      @Override
      public void onFailure(Call<CartResponse> call, Throwable t) {
        hideProgressDialog();
        showAlert("Message", t.getMessage());
      }
    });
  }

  /**
   * The dialog is reused; its close listener is attached again on every call.
   */
  private void showDialogInfoReward() {
    if (infoDialog == null) {
      infoDialog = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_reward_info);
    }
    infoDialog.setGravity(Gravity.CENTER, -1, -2);
    infoDialog.getDialogView().findViewById(R.id.btnSubmitEnable).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        infoDialog.dismiss();
      }
    });
    infoDialog.show();
  }

  private MaterialIntroView materialIntroView;
  private MaterialIntroView materialIntroViewFolow;


  /**
   * Spotlights the rewards tab in a circle, with text naming the dispensary, after a 500 ms delay;
   * a touch dismisses it. The view is kept so the back handler can dismiss it.
   */
  private void showTutorial() {
    materialIntroView = new MaterialIntroView.Builder(getActivity())
        .enableDotAnimation(false)
        .enableIcon(false)
        .setFocusGravity(FocusGravity.CENTER)
        .shwowRewardDialog(getString(R.string.tab_to_rewards,dispensary.getDispName()),false)
        .setDelayMillis(500)
        .enableFadeAnimation(true)
        .dismissOnTouch(true)
        .performClick(true)
        .setTargetPadding(0)
        .setTextColor(R.color.text_color_dank)
        .setShape(ShapeType.CIRCLE)
        .setTarget(tabRewards)
        .show();
  }

  /**
   * An entry counts as closed here only when both times are -1; the first other entry returns
   * true. An empty list gives false.
   */
  private boolean haveOpenDay() {
    for (OpenTime openTime : dispensary.getOpenTimes()) {
      if (openTime.getFromTime() == -1 && openTime.getToTime() == -1) {
        continue;
      }
      return true;
    }
    return false;
  }

  /**
   * Same overlay style on the follow button with a rounded shape; it is kept for the back handler
   * too.
   */
  private void showTutorialFollow() {
    materialIntroViewFolow = new MaterialIntroView.Builder(getActivity())
        .enableDotAnimation(false)
        .enableIcon(false)
        .setFocusGravity(FocusGravity.CENTER)
        .shwowRewardDialog(getString(R.string.notified),true)
        .setDelayMillis(500)
        .dismissOnTouch(true)
        .enableFadeAnimation(true)
        .performClick(true)
        .setTargetPadding(0)
        .setTextColor(R.color.text_color_dank)
        .setShape(ShapeType.ROUND)
        .setTarget(tvFollow)
        .show();
  }

  /**
   * Must run before onViewCreated sets the toolbar insets, since toolbar is only assigned here.
   */
  private void initToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
  }
}
