/*
 * Shows one page of a dispensary's menu or deals as a vertical list, either one category (catId)
 * or every category (catId -1), and handles taps that add a product or a deal to the cart. The
 * factory used sets viewType, and onViewCreated uses it to pick which list to build for the
 * adapter and which load-more callback the scroll listener fires. An add tap checks for a profile,
 * then compares this dispensary with the stored cart's; a mismatch opens a start-new-cart dialog
 * whose Continue carries on with the same item. Deals are added by an API call whose returned cart
 * replaces the stored one and is posted on the EventBus. setActionLoadMore must be called before
 * the list can be scrolled near its end.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.RecyclerItemViewPagerAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.fragments.signin.RegisterFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Category;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.DealCategory;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.Product;
import com.dalravo.greenlight.objects.response.CartResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.views.dialogs.CustomViewDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewPagerCategoryFragment extends BaseFragment {

    /**
     * Both flags gate the load-more callback: it fires only while canLoadMore is true and
     * isloading is false.
     */
    private boolean canLoadMore = true;
    private boolean isloading = false;
    private LinearLayoutManager linearLayoutManager;
    private int pageLoad = 0;
    /**
     * Set once scrollTo has moved to a selected item, so later calls to scrollTo do nothing.
     */
    private boolean scrolled = false;
    /**
     * Every branch in this class only tests whether this is 0, so any non-zero value is handled as
     * deals.
     */
    private int viewType; // 0 for menu 1001 for deal
    /**
     * Single-category product list; getProductByCatId clears and refills this same object and
     * returns it.
     */
    private ArrayList<Product> products;
    public RecyclerItemViewPagerAdapter adapter;
    private ArrayList<Product> allProducts;
    /**
     * Shared by getDealByCatId and getAllDeals; each clears it before refilling, and scrollTo
     * reads it for deal pages.
     */
    private ArrayList<Deal> allDeals;
    private int category;
    public RecyclerView recyclerView;
    private int catId;
    /**
     * Snapshot of the stored cart; reloaded on every add tap and replaced after a successful deal
     * add; the new-cart dialog reads its dispensary name.
     */
    private Cart cart;
    private CustomViewDialog dialog;
    private HomeActivity homeActivity;
    private ActionLoadMore actionLoadMore;
    /**
     * When set, getAllProducts moves this product and its category to the front of the list.
     */
    private Product searchProduct;
    private Dispensary dispensary;
    private Deal searchDeal;
    /**
     * Built on the first call to showDialog() and reused afterwards.
     */
    CustomViewDialog dialogDeal;


    /**
     * Only the product factory sets categories and only the deal factory sets dealCategories; the
     * other stays null.
     */
    ArrayList<Category> categories;
    ArrayList<DealCategory> dealCategories;

    /**
     * Builds a menu page: viewType 0 makes onViewCreated list products from categories. The cart
     * field stays null when no cart is stored.
     */
    public static ViewPagerCategoryFragment newInstance(Dispensary dispensary, ArrayList<Category> categories, int catId, Product searchProduct, HomeActivity homeActivity) {
        ViewPagerCategoryFragment fragment = new ViewPagerCategoryFragment();
        fragment.categories = categories;
        fragment.homeActivity = homeActivity;
        fragment.searchProduct = searchProduct;
        if (AppPreference.INSTANCE.getCart() != null) {
            fragment.cart = AppPreference.INSTANCE.getCart();
        }
        fragment.catId = catId;
        fragment.dispensary = dispensary;
        fragment.viewType = 0;
        return fragment;
    }


    /**
     * Builds a deals page: viewType is Constants.DEAL_TYPE, so onViewCreated lists deals from
     * dealCategories.
     */
    public static ViewPagerCategoryFragment newInstance(Dispensary dispensary, ArrayList<DealCategory> dealCategories, int catId, Deal searchDeal, HomeActivity homeActivity) {
        ViewPagerCategoryFragment fragment = new ViewPagerCategoryFragment();
        fragment.dealCategories = dealCategories;
        fragment.searchDeal = searchDeal;
        if (AppPreference.INSTANCE.getCart() != null) {
            fragment.cart = AppPreference.INSTANCE.getCart();
        }
        fragment.catId = catId;
        fragment.dispensary = dispensary;
        fragment.homeActivity = homeActivity;
        fragment.viewType = Constants.DEAL_TYPE;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_viewpager_child, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The list and adapter are created only if absent, so a view recreated for the same
        // fragment instance reuses them.
        if (products == null) {
            products = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new RecyclerItemViewPagerAdapter();
        }
        adapter.setViewType(viewType);

        adapter.setOnClickAddItem(new RecyclerItemViewPagerAdapter.OnClickAddItem() {
            @Override
            public void onClickAdd(Product product) {
                logFirebaseEvent("TapPlusButtonToAddItem");
                // Without a stored profile the user is sent to registration and nothing is added.
                if (AppPreference.INSTANCE.getProfile() == null) {
                    homeActivity.pushFragment(RegisterFragment.newInstance(), R.anim.slide_from_right_to_left_in);
                } else {
                    // The cart is reloaded on each tap so the dispensary check uses what is stored
                    // now, not the snapshot from newInstance.
                    cart = AppPreference.INSTANCE.getCart();

                    if (cart != null) {
                        if (CommonMethod.checkSameDispensary(dispensary.getDispId(), cart.getDispensary().getDispId())) {
                            // Skips pushing a second reservation screen when one is already on
                            // top, for example after a quick double tap.
                            if (!(homeActivity.getCurrentFragment() instanceof ReservationFragment)) {
                                homeActivity.pushFragment(ReservationFragment.newInstance(product), R.anim.slide_up);
                            }
                        } else {
                            showDialog(product, null);
                        }
                    } else {
                        if (!(homeActivity.getCurrentFragment() instanceof ReservationFragment)) {
                            homeActivity.pushFragment(ReservationFragment.newInstance(product), R.anim.slide_up);
                        }

                    }
                }

            }


            @Override
            public void onClickAddDeal(Deal deal) {

                if (AppPreference.INSTANCE.getProfile() == null) {
                    homeActivity.pushFragment(RegisterFragment.newInstance(), R.anim.slide_from_right_to_left_in);
                } else {
                    cart = AppPreference.INSTANCE.getCart();

                    // With no cart the deal is added directly, without the checkDealSuitable test.
                    if (cart != null) {
                        if (CommonMethod.checkSameDispensary(dispensary.getDispId(), cart.getDispensary().getDispId())) {
                            if (checkDealSuitable(deal))
                                callApiAddDeal(deal);
                        } else {
                            showDialog(null, deal);
                        }
                    } else {
                        callApiAddDeal(deal);
                    }
                }
            }

            // Returns false and shows the cannot-add dialog when the deal's category name is "ftp"
            // and an upcoming reservation at this dispensary already holds a deal of the same
            // category. Example: tapping a deal with category id "12" while a reservation here has
            // a deal with category 12 gives String.valueOf(12) equal to "12", so the dialog shows.
            // Any other case returns true.
            private boolean checkDealSuitable(Deal deal) {
                if (deal.getCartName().equalsIgnoreCase("ftp") && AppPreference.INSTANCE.getOrderResponse() != null && AppPreference.INSTANCE.getOrderResponse().getUpcoming_reservations() != null) {
                    for (Order order : AppPreference.INSTANCE.getOrderResponse().getUpcoming_reservations()) {
                        // Only reservations at this page's dispensary are compared.
                        if (order.getDispensary().getDispId() == dispensary.getDispId())
                            if (order.getDeals() != null) {
                                for (Deal deal1 : order.getDeals()) {
                                    if (String.valueOf(deal1.getDeal_cat_id()).equals(deal.getDeal_cat_id())) {
                                        showDialog();
                                        return false;
                                    }
                                }
                            }
                    }
                }
                return true;
            }
        });
        // Kept in a field because the scroll listener and scrollTo read positions from it.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
        // viewType and catId together pick one of four list builders; -1 means every category.
        if (viewType == 0) {
            if (catId == -1) {
                adapter.setProducts(getAllProducts(categories));
            } else {
                adapter.setProducts(getProductByCatId(categories, catId));
            }
        } else {
            if (catId == -1) {
                adapter.setDeals(getAllDeals(dealCategories));
            } else {
                adapter.setDeals(getDealByCatId(dealCategories, catId));
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger loading more.
                if (dy > 0) {
                    int visibleItemCount = linearLayoutManager.getChildCount();

                    int totalItemCount = linearLayoutManager.getItemCount();

                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                    // Fires when the last visible item is within three of the end. Example: 5
                    // visible, first visible 13, total 20 gives 21 > 20, so it loads; with first
                    // visible 11 it gives 19, so it does not.
                    if ((visibleItemCount + pastVisibleItems + 3) > totalItemCount) {
                        if (!isloading) {
                            if (canLoadMore) {
                                if (viewType == 0) {
                                    actionLoadMore.onActionLoadMore();
                                } else {
                                    actionLoadMore.onActionLoadMoreDeal();
                                }
                            }
                        }
                    }

                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * On the first call the dialog is built, given its title, text and OK button, and shown; later
     * calls only show the same dialog again.
     */
    private void showDialog() {
        if (dialogDeal == null) {
            dialogDeal = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_input_phone);
            dialogDeal.setGravity(Gravity.CENTER, -1, -1);
            dialogDeal.show();
            dialogDeal.getDialogView().findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
            ((TextView) dialogDeal.getDialogView().findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.text_cannot));
            ((TextView) dialogDeal.getDialogView().findViewById(R.id.contentDialog)).setText(getResources().getString(R.string.text_desc));
            ((TextView) dialogDeal.getDialogView().findViewById(R.id.contentDialog)).setTextColor(getResources().getColor(R.color.text_color));
            ((TextView) dialogDeal.getDialogView().findViewById(R.id.contentDialog)).setGravity(2);
            ((TextView) dialogDeal.getDialogView().findViewById(R.id.btnContinue)).setText("ok");
            // OK only dismisses, keeping the dialog object for the next call.
            dialogDeal.getDialogView().findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDeal.dismiss();
                }
            });
            dialogDeal.show();
        } else {
            dialogDeal.show();
        }
    }

    /**
     * The loops do not stop at the first match, so with several selected items the last one
     * decides the final position. Deals use scrollToPositionWithOffset with 0 so the item lands at
     * the top of the list.
     */
    private void scrollTo() {
        if (!scrolled) {
            if (viewType == 0) {
                for (Product product : products) {
                    if (product.isSelected() && recyclerView != null) {
                        recyclerView.scrollToPosition(products.indexOf(product));
                        scrolled = true;
                    }
                }
            } else {
                for (Deal deal : allDeals) {
                    if (deal.isSelected() && recyclerView != null) {
                        linearLayoutManager.scrollToPositionWithOffset(allDeals.indexOf(deal), 0);
                        scrolled = true;
                    }
                }
            }

        }
    }

    /**
     * Runs the add-deal request asynchronously; the progress dialog shown here is hidden in both
     * the response and the failure callback.
     */
    private void callApiAddDeal(Deal deal) {
        showProgressDialog(getContext());
        ApiClient.getService().addDealToCart(deal.getDeal_id()).enqueue(new Callback<CartResponse>() {
            @Override
            public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
                hideProgressDialog();
                // isSuccessful covers HTTP 2xx; isSuccess in the body is the server's own result
                // flag.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        if (response.body().getCart() != null) {
                            // The shared "added" banner on the feed profile screen is shown for
                            // 1000 ms, when that view exists.
                            if (FeedProfileFragment.layoutAdded != null) {
                                FeedProfileFragment.layoutAdded.setVisibility(View.VISIBLE);
                                FeedProfileFragment.layoutAdded.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FeedProfileFragment.layoutAdded.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            }
                            // The stored cart, this page's field and every EventBus subscriber for
                            // Cart all receive the returned cart.
                            AppPreference.INSTANCE.setCart(response.body().getCart());
                            cart = response.body().getCart();
                            EventBus.getDefault().post(cart);

                        }
                    } else {
                        // Only codes below -1000 show an alert; other failure codes end here with
                        // no message.
                        if (response.body().getCode() < -1000)
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                    }
                } else {
                    // A non-2xx reply shows the HTTP status message.
                    showAlert("Error", response.message());
                }

            }

            @Override
            public void onFailure(Call<CartResponse> call, Throwable t) {
                showAlert("Error", t.getMessage());
                hideProgressDialog();
            }
        });

    }


    /**
     * Collects the products of each category whose id equals catId, in list order, so two
     * categories sharing an id are appended one after the other. A null categories list gives an
     * empty result. Each product object is also tagged with its category's type.
     */
    private ArrayList<Product> getProductByCatId(ArrayList<Category> categories, int catId) {
        if (products == null) {
            products = new ArrayList<>();
        }
        products.clear();
        if (categories == null) categories = new ArrayList<>();
        for (Category category : categories) {
            if (category.getCatId() == catId) {
                if (category.getProducts() != null) {
                    products.addAll(category.getProducts());
                    setCartTypeForProduct(category.getCat_type(), category.getProducts());

                }
            }
        }
        return products;
    }

    /**
     * Category ids are strings here and are parsed with Integer.valueOf, so a non-numeric id
     * throws NumberFormatException. This builder needs a non-null list and non-null deals in each
     * matching category.
     */
    private ArrayList<Deal> getDealByCatId(ArrayList<DealCategory> categories, int catId) {
        if (allDeals == null) {
            allDeals = new ArrayList<>();
        }
        allDeals.clear();

        for (DealCategory category : categories) {
            if (Integer.valueOf(category.getDeal_cat_id()) == catId) {
                allDeals.addAll(category.getDeals());
                setCartNameForDeal(category.getCat_name(), category.getDeals());
            }
        }

        return allDeals;
    }

    /**
     * Concatenates every category's products in order. The searched product is moved to index 0 of
     * its own category list, which changes that category, and that whole category is inserted at
     * the front. Example: A=[a1,a2], B=[b1,b2,b3] with search b3 gives B=[b3,b1,b2] and the result
     * [b3,b1,b2,a1,a2].
     */
    private ArrayList<Product> getAllProducts(ArrayList<Category> categories) {
        if (allProducts == null) {
            allProducts = new ArrayList<>();
        }
        allProducts.clear();
        for (Category category : categories) {
            if (category.getProducts() != null) {
                if (searchProduct != null && category.getCatId() == searchProduct.getCatId()) {
                    for (Product product : category.getProducts()) {
                        if (product.getProductId() == searchProduct.getProductId()) {
                            // The break right after moving the item ends the loop over the list
                            // just changed.
                            category.getProducts().remove(product);
                            category.getProducts().add(0, product);
                            break;
                        }
                    }
                    allProducts.addAll(0, category.getProducts());
                } else {
                    allProducts.addAll(category.getProducts());
                }
                setCartTypeForProduct(category.getCat_type(), category.getProducts());
            }
        }
        return allProducts;
    }

    /**
     * Same ordering as getAllProducts, but category and deal ids are strings compared ignoring
     * case, and every deal is tagged with its category's name.
     */
    private ArrayList<Deal> getAllDeals(ArrayList<DealCategory> categories) {
        if (allDeals == null) {
            allDeals = new ArrayList<>();
        }
        allDeals.clear();
        for (DealCategory category : categories) {
            if (category.getDeals() != null) {
                if (searchDeal != null && category.getDeal_cat_id().equalsIgnoreCase(searchDeal.getDeal_cat_id())) {
                    for (Deal deal : category.getDeals()) {
                        if (deal.getDeal_id().equalsIgnoreCase(searchDeal.getDeal_id())) {
                            category.getDeals().remove(deal);
                            category.getDeals().add(0, deal);
                            break;
                        }
                    }
                    allDeals.addAll(0, category.getDeals());
                } else {
                    allDeals.addAll(category.getDeals());
                }
                setCartNameForDeal(category.getCat_name(), category.getDeals());
            }
        }
        return allDeals;
    }

    /**
     * Lets the host switch nested scrolling; a call made before the view exists is ignored.
     */
    public void setNestScroll(boolean nestedScroll) {
        if (recyclerView != null) {
            recyclerView.setNestedScrollingEnabled(nestedScroll);
        }

    }

    /**
     * Writes the category's type onto each product object, so the change also shows through the
     * category's own list.
     */
    private void setCartTypeForProduct(int cartType, ArrayList<Product> products) {
        for (Product product : products) {
            product.setCartType(cartType);
        }

    }

    /**
     * The name written here is what checkDealSuitable compares with "ftp".
     */
    private void setCartNameForDeal(String cartName, ArrayList<Deal> deals) {
        for (Deal deal : deals) {
            deal.setCartName(cartName);
        }

    }

    /**
     * The dialog is built only on the first call; its message is set on every call, so the
     * dispensary names shown are current. The listener is replaced on every call, so Continue acts on the product
     * or deal from the latest tap. Callers pass exactly one of product and deal.
     */
    private void showDialog(final Product product, final Deal deal) {
        if (dialog == null) {
            dialog = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_new_cart);
            dialog.setGravity(Gravity.CENTER, -1, -1);
        }
        // The message names the cart's dispensary and this page's dispensary, so cart must be
        // non-null, which both callers ensure before calling.
        dialog.setActionNewCartDialog(getString(R.string.start_new), getString(R.string.message_new_cart, cart.getDispensary().getDispName(), dispensary.getDispName()), "cancel", "continue", 1);
        dialog.show();
        dialog.setClickDialogNewCart(new CustomViewDialog.OnClickDialogNewCart() {
            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void onClickContinue() {
                // Continue goes on as if the dispensaries matched: a product opens the reservation
                // screen and a deal is added without the checkDealSuitable test.
                dialog.dismiss();
                logFirebaseEvent("TapBeginReservation");
                if (product != null) {
                    if (!(homeActivity.getCurrentFragment() instanceof ReservationFragment)) {
                        homeActivity.pushFragment(ReservationFragment.newInstance(product), R.anim.slide_up);
                    }
                } else if (deal != null) {
                    callApiAddDeal(deal);
                }
            }

            @Override
            public void onClickSubmit(String str) {

            }
        });
    }

    /**
     * Must be set before the list is scrolled near its end, because the scroll listener calls it
     * directly.
     */
    public void setActionLoadMore(ActionLoadMore actionLoadMore) {
        this.actionLoadMore = actionLoadMore;
    }

    /**
     * onActionLoadMore is called for product pages and onActionLoadMoreDeal for deal pages.
     */
    public interface ActionLoadMore {
        void onActionLoadMore();

        void onActionLoadMoreDeal();
    }

}
