/*
 * Shows one product's details (cover image, description, category line, cannabinoid percentages
 * for cart type 1) with a list of variants the user can check, and sends the chosen changes to the
 * server as a cart update. When the view is created, initData fills the views from the product and
 * reads the stored cart; checkHaveItemInCart then records which of the product's variants are
 * already in the cart and pre-checks them. On the add button or the close icon (back presses are
 * routed to the close icon), getList compares the checked variants with those cart entries and
 * fills the shared add and removal lists. If anything changed, addToCart sends both lists, stores
 * the returned cart and posts it on EventBus. Because the lists and haveUnchecked are fields
 * written by getList and read by addToCart, getList must run first.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.RecyclerItemAmountAdapter;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.ItemInCart;
import com.dalravo.greenlight.objects.ObjectProduct;
import com.dalravo.greenlight.objects.Product;
import com.dalravo.greenlight.objects.Variant;
import com.dalravo.greenlight.objects.events.Product_ids;
import com.dalravo.greenlight.objects.response.CartResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.views.font_views.AutoHighlightTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements HomeActivity.BackPressed so that, while it is registered with the activity, back
 * presses reach this fragment.
 */
public class ReservationFragment extends BaseFragment implements View.OnClickListener, HomeActivity.BackPressed {

    private View icnClose, btAdd;
    private ImageView imgCover;
    private int cartType;
    private String description;
    private Product product;

    private View layoutSoldOut, layoutChoose, layoutPercent;
    private TextView tvCBD,tvCBN,tvTHC;
    private RecyclerView recyclerView;
    private RecyclerItemAmountAdapter adapter;
    private TextView tvProductName, tvChoose, numberReservation;
    private Dispensary dispensary;
    /**
     * Starts as an empty Cart. newInstance(Product) replaces it with the stored cart, and initData
     * reads the stored cart again.
     */
    private Cart cart = new Cart();
    /**
     * Variant of the last cart item found for this product by checkHaveItemInCart.
     */
    private Variant variant;
    /**
     * The product's variant list. It stays null when the product has no list.
     */
    private ArrayList<Variant> variants;
    private boolean isSelected;
    /**
     * Set to true by checkHaveItemInCart when any cart item has this product as its parent.
     * Nothing in the shown code sets it back to false.
     */
    private boolean hadProductIncart = false;
    /**
     * Product id of the last matching cart item. For cart type 1, getList compares the checked
     * variant against it.
     */
    private int productId;
    /**
     * Written by getList and read by the close-icon branch of onClick. It is true when the pending
     * change removes items, which is what makes closing send an update.
     */
    private boolean haveUnchecked;
    /**
     * Cart entries of this product found when the screen opens; it is sent as the removal list.
     * getList and checkHaveChange both modify it in place.
     */
    private ArrayList<ObjectProduct> listRemoveObjectProducts = new ArrayList<>();
    private Product_ids product_ids;
    /**
     * Same entries as listRemoveObjectProducts, but getList leaves it untouched.
     * progressAddMoreItem uses it to drop those entries from a stored reorder cart.
     */
    private ArrayList<ObjectProduct> listRemove = new ArrayList<>();
    /**
     * Items to add. getList rebuilds it on every call.
     */
    ArrayList<ObjectProduct> listObjectProducts = new ArrayList<>();


    /**
     * Leaves product, dispensary and cart at their field defaults.
     */
    public static ReservationFragment newInstance() {
        Bundle bundle = new Bundle();
        ReservationFragment fragment = new ReservationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps the product and its dispensary in fields rather than in the argument bundle.
     */
    public static ReservationFragment newInstance(Product product) {
        Bundle bundle = new Bundle();
        ReservationFragment fragment = new ReservationFragment();
        fragment.setArguments(bundle);
        fragment.product = product;
        fragment.dispensary = product.getDispensary();
        fragment.cart = AppPreference.INSTANCE.getCart();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        icnClose = view.findViewById(R.id.icnClose);
        btAdd = view.findViewById(R.id.btAdd);
        layoutSoldOut = view.findViewById(R.id.layoutSoldOut);
        layoutChoose = view.findViewById(R.id.layoutChoose);
        layoutPercent = view.findViewById(R.id.layoutPercent);

        imgCover = view.findViewById(R.id.imgCover);
        recyclerView = findViewById(R.id.recyclerView);
        tvProductName = findViewById(R.id.tvProductName);
        tvChoose = findViewById(R.id.tvChoose);

        tvTHC = findViewById(R.id.tvTHC);
        tvCBN = findViewById(R.id.tvCBN);
        tvCBD = findViewById(R.id.tvCBD);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Created only once per fragment instance, so a recreated view gets the same adapter and
        // its state.
        if (adapter == null) {
            adapter = new RecyclerItemAmountAdapter();
        }
        // Runs on every checkbox change. With a valid selection, btAdd is tinted green and shows
        // the selected count; otherwise its tint and label are reset.
        adapter.setOnCheckBoxAction(new RecyclerItemAmountAdapter.OnCheckBoxAction() {
            @Override
            public void onCheckBoxAction() {

                if (checkHasChecked()) {
                    ViewCompat.setBackgroundTintList(btAdd, getResources().getColorStateList(R.color.green));
                    ((AutoHighlightTextView) btAdd).setTextColor(getResources().getColor(R.color.white));
                    ((AutoHighlightTextView) btAdd).setText(ReservationFragment.this.getString(R.string.add_to_reservation1, adapter.getCountSelected() + ""));
                    isSelected = true;

                } else {
                    ViewCompat.setBackgroundTintList(btAdd, null);
                    ((AutoHighlightTextView) btAdd).setTextColor(getResources().getColor(R.color.status_complete));
                    ((AutoHighlightTextView) btAdd).setText(ReservationFragment.this.getString(R.string.add_to_reservation));
                    isSelected = false;
                }
            }

            @Override
            public void onCheckBoxAction(String str) {

            }
        });
        icnClose.setOnClickListener(this);
        btAdd.setOnClickListener(this);
        // Needs every view bound above and the adapter, since initData writes to them.
        initData();

        ((HomeActivity) getActivity()).setBackPressed(this);
    }

    private void initData() {
        // Sellable only when the quantity is nonzero and the product is not flagged out of stock.
        // Otherwise the sold-out layout takes the button's place.
        if (product.getQty() != 0 && !product.isOutStock()) {
            btAdd.setVisibility(View.VISIBLE);
            layoutSoldOut.setVisibility(View.GONE);

        } else {
            layoutSoldOut.setVisibility(View.VISIBLE);
            btAdd.setVisibility(View.GONE);
        }

        // Re-read here so cart changes made after newInstance are counted.
        cart = AppPreference.INSTANCE.getCart();
        // An empty list (nothing left to choose) is kept too, as the adapter and getList read it.
        if (product.getVariants() != null) {
            variants = product.getVariants();
        }

        // Cart type 1 shows the percentage row. Other types hide it, show the choose layout only
        // when there is at least one variant, and use the shadow background on btAdd.
        if (product.getCartType() == 1) {
            initDataAmount(true);
        } else {
            initDataAmount(false);

            if (variants != null) {
                if (variants.size() != 0) {
                    layoutChoose.setVisibility(View.VISIBLE);
                } else {
                    layoutChoose.setVisibility(View.GONE);
                }
            } else {
                layoutChoose.setVisibility(View.GONE);
            }

            btAdd.setBackground(getResources().getDrawable(R.drawable.submit_shadow));
        }
        // A product with no images shows the placeholder.
        CommonMethod.loadImage(product.getImages().isEmpty() ? null : product.getImages().get(0), imgCover, R.drawable.image_place_holder, 0);
        // An empty description falls back to the generic description string.
        if (!product.getDescription().isEmpty()) {
            description = product.getDescription();
        } else {
            description = getString(R.string.description);
        }

        TextView tvDescription = getView().findViewById(R.id.tvDescription);
        tvDescription.setText(description);

        // Example: category "Flower" with vendor "Farm" is shown as "FLOWER | FARM". With an empty
        // vendor it is just "FLOWER".
        String category = product.getCategory().getCatName();

        if (!TextUtils.isEmpty(product.getVendor_name())){
            category = category + " | " + product.getVendor_name();
        }

        TextView tvCategory = getView().findViewById(R.id.tvCategory);
        tvCategory.setText(category.toUpperCase());
        // The adapter receives the variant list, possibly null, together with the cart type.
        adapter.setVariants(variants, product.getCartType());
        recyclerView.setAdapter(adapter);
        tvProductName.setText(product.getProduct_name());

        tvChoose.setText(getString(R.string.choose_an, product.getAttr_name()));

        // The label is hidden when the product has no attribute name.
        if (TextUtils.isEmpty(product.getAttr_name())) {
            tvChoose.setVisibility(View.GONE);
        } else {
            tvChoose.setVisibility(View.VISIBLE);
        }

        // Runs after the adapter has its variants, so variants already in the cart can be marked
        // through setVariantCheck.
        checkHaveItemInCart();

        // This runs after the stock check above, so the preference can also hide btAdd.
        if (AppPreference.INSTANCE.hideReservation()) {
            btAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all three lists. Then, for each cart item whose parent id equals this product's id,
     * it records the item in both removal lists, keeps its product id and variant, and checks that
     * variant in the adapter. With several matches, the last one sets productId and variant.
     */
    private void checkHaveItemInCart() {
        listRemoveObjectProducts.clear();
        listRemove.clear();
        listObjectProducts.clear();
        // With no stored cart, the lists stay empty and hadProductIncart keeps its earlier value.
        if (cart != null) {
            for (ItemInCart itemInCart : cart.getItems()) {
                if (itemInCart.getParent_id() == product.getProductId()) {
                    Log.d("___", "checkHaveItemInCart: ");
                    productId = itemInCart.getProductId();
                    ObjectProduct objectProduct = new ObjectProduct(itemInCart.getProductId());
                    listRemoveObjectProducts.add(objectProduct);
                    listRemove.add(objectProduct);
                    hadProductIncart = true;
                    variant = itemInCart.getVariant();
                    adapter.setVariantCheck(variant);
                }
            }
        }
    }

    /**
     * A value of zero is shown as "---%" rather than "0%". Any other value is shown with a percent
     * sign appended.
     */
    private void initDataAmount(boolean isCartType) {
        if (isCartType) {
            layoutPercent.setVisibility(View.VISIBLE);

            if(product.getThcPercent()!=0) {
                tvTHC.setText(product.getThcPercent() + "%");
            }else {
                tvTHC.setText("---%");
            }

            if(product.getCbnPercent()!=0) {
                tvCBN.setText(product.getCbnPercent() + "%");
            }else {
                tvCBN.setText("---%");
            }

            if(product.getCbdPercent()!=0) {
                tvCBD.setText(product.getCbdPercent() + "%");
            }else {
                tvCBD.setText("---%");
            }

        } else {
            layoutPercent.setVisibility(View.GONE);
        }

    }

    /**
     * Cart type 1 needs a non-null variant list and at least one checked variant. Other types also
     * count as valid when the adapter's list is null or empty, since there is nothing to choose.
     */
    private boolean checkHasChecked() {
        if (product.getCartType() == 1) {
            if (variants != null) {
                for (Variant variant : adapter.getVariants()) {
                    if (variant.isChecked()) {
                        return true;
                    }
                }
                return false;
            } else return false;

        } else {
            if (adapter.getVariants() != null) {
                if (adapter.getVariants().size() == 0) {
                    return true;
                } else {
                    for (Variant variant : adapter.getVariants()) {
                        if (variant.isChecked()) {
                            return true;
                        }
                    }
                }
            } else return true;
        }
        // Reached only for a non-empty list with nothing checked.
        return false;
    }

    /**
     * The add button sends the change only if getList finds one; otherwise it just closes. The
     * close icon sends only when getList reports a change with items to remove. Newly checked
     * items alone are dropped when closing. Cart types other than 1 and 2 leave haveUnchecked at
     * its previous value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btAdd:
                if (checkHasChecked()) {
                    CommonMethod.logFlurry("TapAddToReservation");
                    logFirebaseEvent("TapAddToReservation");
                    if (getList(hadProductIncart)) {
                        addToCart();
                    } else {
                        ((HomeActivity) getActivity()).popFragment(R.anim.slide_down);
                    }

                }
                break;
            case R.id.icnClose:
                if (getList(hadProductIncart)) {
                    if (haveUnchecked) {
                        addToCart();
                    } else {
                        ((HomeActivity) getActivity()).popFragment(R.anim.slide_down);
                    }
                } else
                ((HomeActivity) getActivity()).popFragment(R.anim.slide_down);
                break;
        }
    }

    /**
     * Returns false when the selection equals what is already in the cart. Otherwise it fills
     * listObjectProducts with items to add and listRemoveObjectProducts with items to remove,
     * chosen by cart type, and returns true.
     */
    private boolean getList(boolean hadProductIncart) {
        listObjectProducts.clear();

        if (product.getCartType() == 1) {
            // Single-choice type: the removal list is rebuilt below from productId alone.
            listRemoveObjectProducts.clear();
            // Stays 0 when no variant is checked.
            int checkHaveItem = 0;
            for (Variant variant : adapter.getVariants()) {
                ObjectProduct objectProduct;
                if (variant.isChecked()) {
                    checkHaveItem = variant.getProductId();
                    objectProduct = new ObjectProduct(variant.getProductId());
                    listObjectProducts.add(objectProduct);
                    // Only the first checked variant is used.
                    break;
                }
            }

            if (hadProductIncart) {
                // Example: the cart holds variant 7, and the user unchecks it and checks nothing.
                // checkHaveItem is 0 and differs from 7, so haveUnchecked is true and 7 goes to
                // the removal list. Closing then sends an update with an empty add list.
                if (checkHaveItem == productId) {
                    Log.d("___", "getList: 1");
                    haveUnchecked = false;
                    return false;
                } else {
                    Log.d("___", "getList: 2");
                    if (checkHaveItem != 0) {
                        haveUnchecked = false;
                    } else {
                        haveUnchecked = true;
                    }
                    ObjectProduct objectProduct = new ObjectProduct(productId);
                    listRemoveObjectProducts.add(objectProduct);
                }
            } else {
                Log.d("___", "getList: 3");
                haveUnchecked = false;
            }

        } else if (product.getCartType() == 2) {
            // Multi-choice type: every checked variant is added.
            for (Variant variant : adapter.getVariants()) {
                if (variant.isChecked()) {
                    Log.d("___", "getList: ");
                    ObjectProduct objectProduct = new ObjectProduct(variant.getProductId());
                    listObjectProducts.add(objectProduct);
                }

            }

            // checkHaveChange can modify both lists. The second call runs on the lists as the
            // first call left them.
            if (checkHaveChange(listObjectProducts, listRemoveObjectProducts) == 0) {
                return false;
            } else if (checkHaveChange(listObjectProducts, listRemoveObjectProducts) == 1) {
                haveUnchecked = false;
            } else {
                haveUnchecked = true;
            }

        } else {
            // Any other cart type adds the product itself with the first checked variant's
            // quantity. Integer.parseInt throws NumberFormatException when that quantity is not an
            // integer string.
            for (Variant variant : adapter.getVariants()) {
                if (variant.isChecked()) {
                    ObjectProduct objectProduct = new ObjectProduct(product.getProductId(), Integer.parseInt(variant.getQty()));
                    listObjectProducts.add(objectProduct);
                    break;
                }
            }
        }
        return true;
    }


    /**
     * Shows a progress dialog and sends the add list and removal ids asynchronously. Every
     * callback path hides the dialog.
     */
    private void addToCart() {
        product_ids = new Product_ids();
        showProgressDialog(getContext());
        product_ids.setProduct_ids(listObjectProducts);
        product_ids.setRemoved_ids(getListRemoveId(listRemoveObjectProducts));

        //call api add to cart
        ApiClient.getService().addToCartv2(product_ids).enqueue(new Callback<CartResponse>() {
            @Override
            public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    // If the body reports success but has no cart, the screen stays open and
                    // nothing is stored.
                    if (response.body().isSuccess()) {
                        if (response.body().getCart() != null) {
                            if (AppPreference.INSTANCE.getCart() != null) {
                                // A reorder cart is merged locally by progressAddMoreItem.
                                // Otherwise the server's cart replaces the stored one.
                                if (!AppPreference.INSTANCE.getCart().isReorder()) {
                                    AppPreference.INSTANCE.setCart(response.body().getCart());
                                } else {
                                    progressAddMoreItem(response.body().getCart());
                                }
                            } else {
                                AppPreference.INSTANCE.setCart(response.body().getCart());
                            }

                            ((HomeActivity) getActivity()).popFragment(R.anim.slide_down);
                            EventBus.getDefault().post(response.body().getCart());
                        }
                    } else {
                        // Only failure codes below -1000 show the server's message. Other
                        // unsuccessful codes show nothing.
                        if (response.body().getCode() < -1000) {
                            showAlert("Message", response.body().getErrorMessage(), getActivity());
                        }
                    }
                } else {
                    // Non-2xx HTTP responses show the HTTP status message.
                    showAlert("message", response.message());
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
     * Maps each entry to its item id. Empty input gives an empty list.
     */
    private ArrayList<Integer> getListRemoveId(ArrayList<ObjectProduct> listObjectProducts) {
        ArrayList<Integer> listId = new ArrayList<>();
        if (listObjectProducts.size() != 0) {
            for (ObjectProduct objectProduct : listObjectProducts) {
                listId.add(objectProduct.getItemId());
            }
        }
        return listId;
    }


    /**
     * Called only for a stored reorder cart. It first removes one stored item per entry in
     * listRemove, matched by product id. It then merges in each server item not already stored,
     * and finally saves the result.
     */
    private void progressAddMoreItem(Cart cart) {
        Log.d("___", "progressAddMoreItem: ");
        Cart cartMine = AppPreference.INSTANCE.getCart();
        if (listRemove != null) {
            for (ObjectProduct objectProduct : listRemove) {
                // The inner loop stops after the first match, so it removes at most one stored
                // item per entry.
                for (ItemInCart itemInCart : cartMine.getItems()) {
                    if (itemInCart.getProductId() == objectProduct.getItemId()) {
                        Log.d("___", "progressAddMoreItem: remove");
                        cartMine.getItems().remove(itemInCart);
                        break;
                    }
                }
            }
        }


        for (ItemInCart itemInCart : cart.getItems()) {

            boolean alreadyStored = false;
            for (ItemInCart itemInCartMine : cartMine.getItems()) {
                if (itemInCartMine.getProductId() == itemInCart.getProductId()) {
                    alreadyStored = true;
                    break;
                }
            }
            if (alreadyStored) {
                continue;
            }
            if (cartMine.getItems().isEmpty()) {
                cartMine.getItems().add(itemInCart);
                continue;
            }

            // The first stored item with the same parent id decides the outcome. Example: stored A
            // with parent 5 and cat_type 1, server item B with parent 5. B replaces A at A's
            // index. If A's cat_type were 2, B would be appended and both kept.
            for (ItemInCart itemInCartMine : cartMine.getItems()) {
                if (itemInCartMine.getParent_id() == itemInCart.getParent_id()) {
                    if (itemInCartMine.getProductId() != itemInCart.getProductId()) {
                        if (itemInCartMine.getCategory().getCat_type() != 2) {
                            Log.d("___", "progressAddMoreItem: set");
                            // Each add or set inside this loop is followed by a break, so the list
                            // is never iterated after it changes.
                            cartMine.getItems().set(cartMine.getItems().indexOf(itemInCartMine), itemInCart);
                            break;
                        } else {
                            Log.d("___", "progressAddMoreItem: add");
                            cartMine.getItems().add(itemInCart);
                            break;
                        }
                    } else {
                        Log.d("___", "progressAddMoreItem: equal");
                        break;
                    }
                } else {
                    // The server item is appended only once the scan reaches the last stored item
                    // without a parent match. When cartMine has no items, it is appended before
                    // this loop.
                    if (cartMine.getItems().indexOf(itemInCartMine) == cartMine.getItems().size() - 1) {
                        cartMine.getItems().add(itemInCart);
                        Log.d("___", "progressAddMoreItem:  new");
                        break;
                    }
                }


            }


        }
        AppPreference.INSTANCE.setCart(cartMine);

    }

    /**
     * @param listObjectProducts  products currently checked
     * @param listRemoveProducts  products already in the cart
     * @return 0: no change, 1: only items added, -1: otherwise
     */
    private int checkHaveChange(ArrayList<ObjectProduct> listObjectProducts, ArrayList<ObjectProduct> listRemoveProducts) {
        //check have product changed
        //case: equal
        int value = -1;
        // Matching uses containsAll and removeAll, so it follows ObjectProduct equality. Example
        // with cart {1,2}: checked {1,2} returns 0. Checked {1,2,3} leaves the add list {3} with
        // no removals and returns 1. Checked {1} leaves removals {2} and returns -1. Checked {1,3}
        // changes nothing and returns -1, so {1,3} is added and {1,2} removed.
        if (listObjectProducts.containsAll(listRemoveProducts)
                && listRemoveProducts.containsAll(listObjectProducts)) {
            value = 0;
        }
        //case contained
        else if (listObjectProducts.containsAll(listRemoveProducts)) {
            //keep only the newly added items, nothing to remove
            listObjectProducts.removeAll(listRemoveProducts);
            // The caller's removal list is emptied too, because both arguments are the fragment's
            // fields.
            listRemoveProducts.clear();
            value = 1;
        }
        //case only items unchecked
        else if (listRemoveProducts.containsAll(listObjectProducts)) {
            listRemoveProducts.removeAll(listObjectProducts);
        }
        return value;
    }

    /**
     * Unchecks every checkbox the adapter holds whenever the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            if (adapter.getCheckBoxes() != null) {
                for (CheckBox cv : adapter.getCheckBoxes()) {
                    cv.setChecked(false);
                }
            }
        }
    }

    /**
     * Back presses follow the same path as the close icon. Nothing happens before the view exists.
     */
    @Override
    public void onBackPressed() {
        if (icnClose != null) {
            icnClose.performClick();
        }
    }

    /**
     * Unregisters from HomeActivity, so back presses stop reaching this fragment once its view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) getActivity()).setBackPressed(null);
    }
}
