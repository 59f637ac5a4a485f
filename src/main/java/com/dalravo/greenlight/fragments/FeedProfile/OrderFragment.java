/*
 * Runs the reservation confirmation screen for one dispensary's cart: it lists the cart's items,
 * deals and reward products, shows an estimated total, takes and checks a phone number, and can
 * start an ID verification scan. Each edit (change variant or quantity, delete an item, deal or
 * reward) goes to the server through Retrofit. The reply is merged into the held cart, saved to
 * AppPreference, and initData rebuilds the views from it. initData ends by popping the fragment
 * when items, deals and rewards are all empty. Verification results arrive as Verified events on
 * the default EventBus.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.acuantsdk.VerificationActivity;
import com.dalravo.greenlight.acuantsdk.dialog.ScanTypeDialog;
import com.dalravo.greenlight.acuantsdk.util.NorrilinConstants;
import com.dalravo.greenlight.adapters.RecyclerItemReservationAdapter;
import com.dalravo.greenlight.adapters.RewardProductAdapter;
import com.dalravo.greenlight.fragments.Account.SupportFragment;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.manager.Constants;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.IdScanConfig;
import com.dalravo.greenlight.objects.ItemInCart;
import com.dalravo.greenlight.objects.ObjectTimePickUp;
import com.dalravo.greenlight.objects.OpenTime;
import com.dalravo.greenlight.objects.ProductReward;
import com.dalravo.greenlight.objects.Qty;
import com.dalravo.greenlight.objects.Reward;
import com.dalravo.greenlight.objects.TimeReserve;
import com.dalravo.greenlight.objects.Variant;
import com.dalravo.greenlight.objects.events.Verified;
import com.dalravo.greenlight.objects.response.CartResponse;
import com.dalravo.greenlight.objects.response.FollowResponse;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.dialogs.CustomViewDialog;
import com.dalravo.greenlight.views.dialogs.DialogPickupAsap;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for its own views, the scan-type dialog, both reservation adapters (item
 * and deal removal) and the pickup-time dialog, so all those callbacks land on this one instance
 * and share its cart state.
 */
public class OrderFragment extends BaseFragment implements
		View.OnClickListener, ScanTypeDialog.ScanTypeSelectListener,
		RecyclerItemReservationAdapter.OnClickRemoveListener, RecyclerItemReservationAdapter.OnClickRemoveDealListener, DialogPickupAsap.OnClickDonePickupAsap {

	// View
	private View btGotIt;
	private View btVerification;
	private View layoutScanId;
	private EditText etPhoneNumber;
	private View tvInvalid, layoutLoading;
	private TextView tvDate, tvTime;
	private TextView tvShopName, tvEstimated;
	private TextView tvShopAddress;
	private ImageView imageView;
	private RecyclerView recyclerView;
	private RecyclerView recyclerViewDeal;
	private View deals_layout;
	private View imgIconshadow;
	private View layoutVerifySuccess;
	private RecyclerItemReservationAdapter adapter;
	private RecyclerItemReservationAdapter adapterDeal;
	private TextView tvRequest;
	private View messageTransaction;
	private View messageAddItem;
	private View tvEdit, mainLayout, layoutReward;
	/**
	 * Kept in a field so onDestroyView can pass the same instance to removeGlobalOnLayoutListener;
	 * an anonymous listener could not be removed later.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
	private View tvPhoneNumber;
	private TextView tvGetVerified;
	private NavigationTopBar navigationTopBar;
	private TextView tvNameDis;
	private TextView tvPoint;
	private RecyclerView rvRewards;
	private RewardProductAdapter rewardProductAdapter;
	private View layoutRewardOutStock;
	private View tvReward;
	private View rowDealOut, rowItemOut;
	private View tvSelectRewards;

	CustomViewDialog infoDialog;

	private int heightDiff;
	private boolean verified;
	private DialogPickupAsap dialogPickupAsap;
	/**
	 * Recomputed from scratch by setOrderTotalPrice on every call, so it only reflects items, not
	 * deals or rewards.
	 */
	private float totalPrice = 0;
	private ArrayList<ObjectTimePickUp> objectTimePickUps;
	private ObjectTimePickUp objectTimePickUp;
	/**
	 * The chosen pickup slot: seeded from the dispensary's checked slot in onViewCreated or set by
	 * the pickup dialog's done callback; initData opens that dialog whenever this is still null.
	 */
	private TimeReserve timeReserve;
	private Dispensary dispensary;
	/**
	 * Local copy of the cart that server replies are merged into; it is written back to
	 * AppPreference after each merge and when the back arrow is tapped.
	 */
	private Cart cart;
	private ArrayList<OpenTime> openTimes;
	/**
	 * Number of open days to list, capped at 3; for example 5 open times give 3 and 2 give 2.
	 */
	private int limitShowDate;
	private String timePicked, dateHavePick;
	private ArrayList<OpenTime> listPickerTime = new ArrayList<OpenTime>();
	private long stamp;


	 /**
	  * Written only by the phone TextWatcher; the editor-action, focus and global-layout listeners
	  * read it to wipe an invalid number once editing ends.
	  */
	 private boolean invalidPhone;

	/**
	 * The cart and its dispensary are stored straight on the fields with no arguments bundle.
	 * onViewCreated reads dispensary without a null check, so callers must pass a non-null cart
	 * that carries a dispensary.
	 */
	public static OrderFragment newInstance(Cart cart, boolean isClosed) {
		OrderFragment frag = new OrderFragment();
		if (cart != null) {
			frag.cart = cart;
			frag.dispensary = cart.getDispensary();
		}
		return frag;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers on start and unregisters only in onDestroy, so Verified events are still
		// delivered while the fragment is stopped but not yet destroyed.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	@Override
	public void onNavigationUpdate(NavigationTopBar mNavigationBar) {
		super.onNavigationUpdate(mNavigationBar);
		// Applies this screen's title and back arrow after the base class has updated the bar.
		navigationTopOrder();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Pan mode shifts the window up instead of resizing it, which the global-layout listener
		// in setMarginKeyBoard relies on when it measures the visible frame.
		setSotfInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Initial
		tvEdit = view.findViewById(R.id.tvEdit);
		mainLayout = view.findViewById(R.id.mainLayout);
		layoutReward = view.findViewById(R.id.layoutReward);
		tvReward = view.findViewById(R.id.tvReward);

		layoutLoading = view.findViewById(R.id.layoutLoading);
		deals_layout = view.findViewById(R.id.deals_layout);
		rowDealOut = view.findViewById(R.id.rowDealOut);
		rowItemOut = view.findViewById(R.id.rowItemOut);
		messageTransaction = view.findViewById(R.id.messageTransaction);
		tvSelectRewards = view.findViewById(R.id.tvSelectRewards);
		tvSelectRewards.setOnClickListener(this);
		messageAddItem = view.findViewById(R.id.messageAddItem);
		tvInvalid = view.findViewById(R.id.tvInvalid);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		tvShopName = (TextView) view.findViewById(R.id.tvShopName);
		tvEstimated = (TextView) view.findViewById(R.id.tvEstimated);

		tvShopAddress = (TextView) view.findViewById(R.id.tvShopAddress);
		etPhoneNumber = (EditText) view.findViewById(R.id.etPhoneNumber);
		imageView = (ImageView) view.findViewById(R.id.imageAvatar);
		imgIconshadow = view.findViewById(R.id.imgIconshadow);
		layoutVerifySuccess = view.findViewById(R.id.layoutVerifySuccess);
		btVerification = view.findViewById(R.id.btVerification);
		tvRequest = (TextView) view.findViewById(R.id.tvRequest);
		tvNameDis = (TextView) view.findViewById(R.id.tvNameDis);
		tvPoint = (TextView) view.findViewById(R.id.tvPoint);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		recyclerViewDeal = (RecyclerView) view.findViewById(R.id.recyclerViewDeals);
		rvRewards = (RecyclerView) view.findViewById(R.id.rvRewards);

		rvRewards.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
						LinearLayoutManager.VERTICAL, false));
		recyclerViewDeal.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));
		// The bar wraps the included layout view; onNavigationUpdate must run after it exists
		// because navigationTopOrder dereferences it.
		navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
		tvReward.setOnClickListener(this);
		onNavigationUpdate(navigationTopBar);

		// break leaves only the inner loop, so when several pickup groups each hold a checked
		// slot, the checked slot from the last group wins.
		for (ObjectTimePickUp objectTimePickUp : dispensary.getObjectTimePickUps())
		{
			for (TimeReserve timeReserve : objectTimePickUp.getArrayTimeSplit())
			{
				if (timeReserve.isChecked()) {
					this.timeReserve = timeReserve;
					break;
				}
			}
		}

		tvEdit.setOnClickListener(this);
		layoutVerifySuccess.setOnClickListener(this);
		btVerification.setOnClickListener(this);

		// Prefills the field from the saved profile so a returning user does not retype the
		// number.
		if (AppPreference.INSTANCE.getProfile().getPhoneNumber() != null) {
			etPhoneNumber.setText(AppPreference.INSTANCE.getProfile().getPhoneNumber());
		}
		tvRequest.setOnClickListener(this);
		// phone number
		etPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// On Done the hint, stock state and request button are refreshed through initView
				// before the keyboard closes.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					tvInvalid.setVisibility(View.GONE);
					initView();
					etPhoneNumber.clearFocus();
					hideKeyboard();

				// An invalid number is wiped rather than kept, leaving the empty field with its
				// add-phone hint.
				if (invalidPhone) {
					etPhoneNumber.setText("");
					etPhoneNumber.setHint(getString(R.string.add_phone_number));
					etPhoneNumber.setVisibility(View.VISIBLE);
				}
			}
			// Returning false lets the IME's default Done handling run as well.
			return false;
			}
		});

		// do action after input phone
		etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus repeats the Done handling so tapping elsewhere also validates; gaining
			// focus clears the hint so it does not sit behind the caret.
			if (hasFocus == false) {
				initView();
				etPhoneNumber.clearFocus();
				hideKeyboard();
				if (invalidPhone)
				{
					etPhoneNumber.setText("");
					etPhoneNumber.setHint(getString(R.string.add_phone_number));
				}
			} else
				etPhoneNumber.setHint("");
		}
	});

		// text change
		etPhoneNumber.addTextChangedListener(new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Strips every non-word character so the separators added by the formatting watcher
			// are not counted. Example: "(555) 123-4567" becomes "5551234567", ten digits, and a
			// leading 1 allows eleven.
			String phoneNumber = etPhoneNumber.getText().toString().replaceAll("\\W", "");
			int maxLength = phoneNumber.startsWith("1") ? 11 : 10;

			// Empty input counts as valid; 1 to 9 digits is invalid, as is anything over the
			// limit. Example: "15551234567" has 11 digits and starts with 1, so it passes;
			// "55512345678" has 11 without a leading 1 and fails.
			if ((phoneNumber.length() > 0 && phoneNumber.length() < 10) || phoneNumber.length() > maxLength) {
				tvInvalid.setVisibility(View.VISIBLE);
				invalidPhone = true;
			} else {
				tvInvalid.setVisibility(View.GONE);
				invalidPhone = false;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	});

		// The formatting watcher taking a country code exists only from Lollipop on; it is added
		// after the validation watcher, which strips formatting anyway.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
		}

		// The rewards block stays only when rewards and loyalty are both flagged 1 on the
		// dispensary and reservations are not hidden in preferences; any other value hides it.
		if (dispensary.getEnable_reward() != 1 || AppPreference.INSTANCE.hideReservation() || dispensary.getOaLoyaltyEnabled() != 1) {
			layoutReward.setVisibility(View.GONE);
		}

		// initData fills the adapters before the total is computed, and the keyboard listener is
		// attached last, after all views it touches are bound.
		initData();
		setOrderTotalPrice();
		setMarginKeyBoard(view);
		configBackPress(view);
	}

    /**
     * Returns false when either the date or the time is blank after trimming, true otherwise.
     */
    private boolean checkHasPickUp(String date, String time)
	{
		if (date.trim().isEmpty() || time.trim().isEmpty())
			return false;

		return true;
	}

	/**
	 * Refreshes the empty-cart messages, out-of-stock rows and section visibility, then returns
	 * whether the order may go on; the same value enables the request button. A null cart returns
	 * false without touching the views.
	 */
	private boolean initView() {

		if (cart != null) {

			// Runs first so the out-of-stock rows are current before the visibility and button
			// rules below.
			checkOutStock();

			// An empty or null item list swaps the transaction message for the add-item prompt;
			// INVISIBLE keeps both messages' space reserved.
			if (CommonMethod.isNullArray(cart.getItems())) {
				messageAddItem.setVisibility(View.VISIBLE);
				messageTransaction.setVisibility(View.INVISIBLE);
			} else {
				messageAddItem.setVisibility(View.INVISIBLE);
				messageTransaction.setVisibility(View.VISIBLE);
			}

			if (CommonMethod.isNullArray(cart.getReward_items())) {
				tvSelectRewards.setVisibility(View.VISIBLE);
			} else {
				tvSelectRewards.setVisibility(View.GONE);
			}

			if (CommonMethod.isNullArray(cart.getDeals())) {
				deals_layout.setVisibility(View.GONE);
			} else {
				deals_layout.setVisibility(View.VISIBLE);
			}


			// With nothing out of stock: no items and no rewards gives false; no items but some
			// deals gives false; otherwise true. Example: items empty, one reward, no deals
			// returns true.
			if (!checkHaveItemOutOfStock()) {
				if (CommonMethod.isNullArray(cart.getItems()) && CommonMethod.isNullArray(cart.getReward_items())) {
					tvRequest.setEnabled(false);
					return false;
				} else if (CommonMethod.isNullArray(cart.getItems()) && !CommonMethod.isNullArray(cart.getDeals())) {
					tvRequest.setEnabled(false);
					return false;
				} else {
					tvRequest.setEnabled(true);
					return true;
				}
			} else {
				// Any out-of-stock item, deal or unavailable reward disables the button, and the
				// method falls through to return false.
				tvRequest.setEnabled(false);
			}
		}
		return false;
	}

	/**
	 * show dialog pickup: today and item upcoming
	 */
	private void showDialogPickup() {
		// Built once and reused, so later calls reopen the same dialog with the slot list it was
		// created with.
		if (dialogPickupAsap == null) {

			// The dialog height is 70% of the device height, for example 1344 px on a 1920 px
			// screen.
			dialogPickupAsap = new DialogPickupAsap(getContext(), (int) (AppDevice.getDeviceHeight() * 0.7), dispensary.getObjectTimePickUps());
			dialogPickupAsap.setOnClickDonePickupAsap(this);
		}

		dialogPickupAsap.show();
	}

	// dialog
	CustomViewDialog dialogChoose, dialogAddProduct, dialogInputPhone;

	private void showDialogInputPhone()
	{
		// Created once on first use; the layout and gravity are reapplied on each show.
		if (dialogInputPhone == null)
			dialogInputPhone = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_input_phone);

		dialogInputPhone.setGravity(Gravity.CENTER, -1, -1);
		dialogInputPhone.show();
		dialogInputPhone.setActionInputPhone();
		// Reattached on every show; the continue action dismisses the dialog and moves the
		// keyboard to the phone field.
		dialogInputPhone.setOnClickInputPhone(new CustomViewDialog.OnClickInputPhone() {
			@Override
			public void onClickInputPhone() {
				dialogInputPhone.dismiss();
				showKeyboard(etPhoneNumber);
			}
		});
	}

	/**
	 * One dialog instance serves every item, so the listener is replaced on each call and always
	 * captures the item that was tapped.
	 */
	private void showDialogChoose(final ItemInCart item) {
		if (dialogChoose == null)
			dialogChoose = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_choose);

		dialogChoose.setGravity(Gravity.CENTER, -1, -1);
		// Rebinds the dialog's content to this item before it is shown.
		dialogChoose.initDataDialogChooseValue(item);
		dialogChoose.show();

		// dialog actions
		dialogChoose.setOnClickChoose(new CustomViewDialog.OnClickChoose() {

			@Override
			public void onClickChoose(Variant variant) {
				// call services
				if (Float.valueOf(variant.getQty()) != 0) {
					callServiceChangeCart(item, variant.getProductId(), 1);
				} else {
					showAlert("Message", "Product is out of stock, please choose another product");
				}
			}

			@Override
			public void onClickQty(Qty qty) {

				// A quantity change keeps the item's current product id and sends the picked
				// amount.
				callServiceChangeCart(item, item.getProductId(), qty.getQty());
			}

			@Override
			public void onCLickDelete() {

				callServiceDeleteProduct(item);
			}
		});
	}

	/**
	 * Rebuilds the whole screen from the current cart; every server reply that changes the cart
	 * runs it again, and it ends by leaving the screen if the cart has become empty.
	 */
	private void initData() {

		// Without a chosen slot the user must pick a pickup time before anything else.
		if (timeReserve == null)
			showDialogPickup();

		if (cart != null) {
			navigationTopBar.setVisibility(View.VISIBLE);
			if (dispensary != null) {
				openTimes = dispensary.getOpenTimes();
				tvNameDis.setText(dispensary.getDispName());
				tvPoint.setText(cart.getLeft_points());
			}

			// Reward rows get an adapter only once there are rewards; when they are all gone, the
			// existing adapter is emptied instead of detached.
			if (cart.getReward_items() != null && cart.getReward_items().size() > 0) {
				if (rewardProductAdapter == null)
					rewardProductAdapter = new RewardProductAdapter();
				rewardProductAdapter.setProducts(cart.getReward_items());
				rewardProductAdapter.setActionRemove(new RewardProductAdapter.ActionRemove() {
					@Override
					public void onClickRemove(int id) {
						callServieDeleteReward(id);
					}
				});
				rvRewards.setAdapter(rewardProductAdapter);
			} else if (rewardProductAdapter != null) {
				rewardProductAdapter.setProducts(new ArrayList<ProductReward>());
				rewardProductAdapter.notifyDataSetChanged();
			}

			// When openTimes is null the previous limit stays, which is 0 on the first call.
			if (openTimes != null) {
				if (openTimes.size() <= 3)
					limitShowDate = openTimes.size();
				else
					limitShowDate = 3;
			}

			verified = true;

			// init date
			String[] arrayDate = new String[limitShowDate];

			for (int i = 0; i < limitShowDate; i++) {
				arrayDate[i] = openTimes.get(i).getDay();
			}

			initView();
			if (dispensary != null) {
				tvShopName.setText(dispensary.getDispName());
				// Shows the short address followed by the distance from the current search point,
				// converted from meters to miles, e.g. "Main St (1.2mi.)".
				tvShopAddress.setText(dispensary.getShort_address()
						+ " ("
						+ StringUtil.convertMeterToMiles(dispensary.getDistance(CommonMethod.getLatSearch(), CommonMethod.getLngSeach()))
						+ "mi.)");
				CommonMethod.loadImage(dispensary.getLogo(), imageView, R.drawable.image_feed_profile, 10);
			}

			// Reset here, then recomputed by setOrderTotalPrice at the end of this method.
			totalPrice = 0;
			// Both adapters are created only once; later calls push fresh item lists with
			// setProducts, while deal lists reach the deal adapter through setDeals in
			// notifyDataChange.
			if(adapter == null)
				adapter = new RecyclerItemReservationAdapter(cart.getItems(), null, null);

			if(adapterDeal == null)
				adapterDeal = new RecyclerItemReservationAdapter(null, cart.getDeals(), null);

			// The out-of-stock flag makes both lists mark unavailable rows; setTypeView selects
			// the row layout for items and for deals.
			adapterDeal.setNeedShowOutStock(true);
			adapter.setNeedShowOutStock(true);
			adapter.setTypeView(1);
			adapter.setProducts(cart.getItems());
			adapter.setOnClickRemoveListener(this);
			// Out-of-stock rows ignore taps, so no variant or quantity can be picked for them.
			adapter.setOnClickItemUpcomingListener(new RecyclerItemReservationAdapter.OnClickItemChooseListener() {
				@Override
				public void onClickChoose(ItemInCart item) {
					if (!item.isOutStock())
						showDialogChoose(item);
				}
			});
			recyclerView.setAdapter(adapter);

			adapterDeal.setTypeView(Constants.DEAL_TYPE);
			adapterDeal.setOnClickRemoveDealListener(this);
			adapterDeal.setOnClickItemUpcomingListener(new RecyclerItemReservationAdapter.OnClickItemChooseListener() {
				@Override
				public void onClickChoose(ItemInCart item) {
					if (!item.isOutStock()) {
						showDialogChoose(item);
					}
				}
			});

			recyclerViewDeal.setAdapter(adapterDeal);
			layoutLoading.setVisibility(View.GONE);
			setOrderTotalPrice();
			// Runs last because it may pop this fragment off the stack.
			checkcartHaveItem(cart);
		}
	}

	/**
	 * Returns quietly if items, deals or rewards holds at least one entry; otherwise, or when the
	 * cart is null, it clears the saved pickup note and leaves the screen.
	 */
	private void checkcartHaveItem(Cart cart){
		if(cart!=null){
			if (cart.getItems() != null && cart.getItems().size() > 0) {
				return;
			} else if (cart.getDeals() != null && cart.getDeals().size() > 0){
				return;
			} else if (cart.getReward_items() != null && cart.getReward_items().size() > 0){
				return;
			}
		}
		AppPreference.INSTANCE.setNotePickup("");
		((HomeActivity) getActivity()).popFragment();
	}
	/**
	 * Used when the server confirms a removal but returns no cart.
	 */
	private void emptyCart(){
		((HomeActivity) getActivity()).popFragment();
	}

	@Override
	public void onClick(View v) {

		// tvEdit is matched but does nothing; the other cases map each tappable view to its
		// action.
		switch (v.getId()) {
		case R.id.tvReward:
			showDialogInfoReward();
			break;
		case R.id.tvEdit:
			break;
		case R.id.layoutVerifySuccess:
			layoutVerifySuccess.setVisibility(View.GONE);
			break;
		case R.id.btVerification:
			// The result arrives in onRequestPermissionsResult, which opens the scan-type picker
			// only when the camera is granted.
			requestPermissions(new String[]{Manifest.permission.CAMERA}, Constants.PERMISSION_CAMERA);
			break;

		case R.id.tvRequest:

			// initView revalidates the cart at tap time, so the button state cannot be stale when
			// the pickup screen is pushed.
			if (initView()) {
				CommonMethod.logFlurry("TapRequestReservation");
				logFirebaseEvent("TapContinueOnEditReservation");
				((HomeActivity) getActivity()).pushFragment(FragmentOrderPickup.newInstance(cart), R.anim.slide_up);
			} else {
				// The add-item dialog shows only when items are null or empty; a cart held back
				// only by out-of-stock lines gets no dialog.
				if (cart.getItems() != null) {
					if (cart.getItems().size() == 0) {
						showDialogAddProduct();
					}
				} else {
					showDialogAddProduct();
				}
			}
			break;
		// Leaves this screen first, then posts a Reward event for whichever subscriber handles
		// reward selection.
		case R.id.tvSelectRewards:
			((HomeActivity) getActivity()).popFragment();
			EventBus.getDefault().post(new Reward());
			break;
		default:
			break;
		}

	}

	private void showDialogAddProduct() {
		// Reuses the phone-input layout with its text and button label replaced; that setup runs
		// only on first creation, later taps just reshow it.
		if (dialogAddProduct == null) {
			dialogAddProduct = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_input_phone);
			dialogAddProduct.setGravity(Gravity.CENTER, -1, -2);
			((TextView) dialogAddProduct.getDialogView().findViewById(R.id.contentDialog)).setText("Please add an item to submit\nyour reservation.");
			((TextView) dialogAddProduct.getDialogView().findViewById(R.id.btnContinue)).setText("ok");
			dialogAddProduct.getDialogView().findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogAddProduct.dismiss();
				}
			});
		}
		dialogAddProduct.show();
	}

	/**
	 * The dismiss listener is reattached on each show; the dialog itself is built only once.
	 */
	private void showDialogInfoReward() {
		if (infoDialog == null)
			infoDialog = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_reward_info);

		infoDialog.setGravity(Gravity.CENTER, -1, -2);
		infoDialog.getDialogView().findViewById(R.id.btnSubmitEnable).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});

		infoDialog.show();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * NAVIGATION TOP BAR
	 */
	private void navigationTopOrder() {
		// Clears any right-side views left by another screen before setting the title and back
		// arrow.
		navigationTopBar.getRightContainer().removeAllViews();
		navigationTopBar.getTitle().setText(getString(R.string.confirm_order));
		navigationTopBar.getLeftButton().setVisibility(View.VISIBLE);
		navigationTopBar.getLeftButton().setImageResource(R.drawable.arrow_left);
		navigationTopBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the local cart before leaving so the edits made here persist for the
				// previous screen.
				AppPreference.INSTANCE.setCart(cart);
				((HomeActivity) getActivity()).popFragment();
			}
		});
	}

	// Total price
	private void setOrderTotalPrice() {
		// Sums price times rounded quantity over items only. Example: price 12.5 with quantity 1.6
		// counts as 12.5 × 2 = 25.
		totalPrice = 0;
		if (cart != null) {
			if (cart.getItems() != null) {
				for (ItemInCart item : cart.getItems()) {
					totalPrice += item.getPrice() * Math.round(item.getQty());
				}
			}
		}
		// The shared decimal format controls how many decimals the estimate shows.
		String total = CommonMethod.df.format(totalPrice) + "";
		tvEstimated.setText(total);
	}

	/**
	 * Removes one reward by its id; on success the server's cart replaces the local one outright
	 * rather than being merged line by line.
	 */
	private void callServieDeleteReward(int id) {
		showProgressDialog(getContext());
		ApiClient.getService().removeReward(id).enqueue(new Callback<CartResponse>() {
			@Override
			public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
				BaseFragment.hideProgressDialog();
				if (response.isSuccessful()) {
					// A successful HTTP reply with no cart leads to an alert only when the server
					// code is below -1000.
					if (response.body().getCart() != null) {
						cart = response.body().getCart();
						// The returned cart is given the dispensary held here before it is saved
						// and rendered.
						cart.setDispensary(dispensary);
						AppPreference.INSTANCE.setCart(cart);
						initData();
					} else {
						if (response.body().getCode() < -1000) {
							showAlert("Message", response.body().getErrorMessage(), getActivity());
						}
					}
				} else {
					showAlert("message", response.message());
				}
			}

			@Override
			public void onFailure(Call<CartResponse> call, Throwable t) {
				BaseFragment.hideProgressDialog();
				showAlert("message", t.getMessage());
			}
		});
	}

	/**
	 * Deletes one line by its item id, then merges the reply through notifyDataChange using the
	 * deleted line's product id.
	 */
	private void callServiceDeleteProduct(final ItemInCart item) {
		showProgressDialog(getContext());
		ApiClient.getService().deleteItemInCart(item.getItem_id()).enqueue(new Callback<CartResponse>() {
			@Override
			public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
				BaseFragment.hideProgressDialog();
				if (response.isSuccessful()) {
					// When the reply no longer lists that product, notifyDataChange drops the
					// local line; a reply with no cart at all leaves the screen.
					if (response.body().isSuccess()) {
						if (response.body().getCart() != null) {
							notifyDataChange(response.body().getCart(), true, item.getProductId());
							cart.setDispensary(dispensary);
							adapter.setProducts(cart.getItems());
							adapter.notifyDataSetChanged();
							initData();
						} else {
							emptyCart();
						}
					} else {
						// When the server reports no success, the line is still removed locally
						// before the same merge runs.
						cart.getItems().remove(item);
						notifyDataChange(cart,true,item.getProductId());
						initData();
					}

					// The error-code check runs after either branch, so an alert can follow a
					// successful merge.
					if (response.body().getCode() < -1000) {
						showAlert("Message", response.body().getErrorMessage(), getActivity());
					}
				}
			}

			@Override
			public void onFailure(Call<CartResponse> call, Throwable t) {
				BaseFragment.hideProgressDialog();
				showAlert("Error", t.getMessage());
			}
		});
	}

	@Override
	public void onScanDriverAndIdSelected() {
		// Facial scanning comes from the saved ID config and falls back to 0 when none is stored;
		// the card type and country are always sent as 0.
		IdScanConfig idconfig = AppPreference.INSTANCE.getIdConfig();
		Intent intent = new Intent(getActivity(), VerificationActivity.class);
		intent.putExtra("card_type", 0);
		intent.putExtra("facial_scan", idconfig != null ? idconfig
				.getAndroidFacialScan() : 0);
		intent.putExtra("country_id", 0);
		// Nothing here reads the activity result; onActivityResult only defers to the base class.
		startActivityForResult(intent, NorrilinConstants.REQUEST_VERIFICATION_CODE);

	}

	@Override
	public void onScanPassportSelected() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every fragment gets the activity's results, so only the camera request is taken, and only
		// its first permission result is checked.
		if (requestCode == Constants.PERMISSION_CAMERA && grantResults != null && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getVerified();
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Shown through the child fragment manager so the dialog follows this fragment's lifecycle.
	 */
	private void getVerified() {
		ScanTypeDialog scanTypeDialog = new ScanTypeDialog();
		scanTypeDialog.setListener(this);
		scanTypeDialog.show(getChildFragmentManager(), "ScanTypeDialog");
	}

	/**
	 * Delivered on the posting thread by default; a match shows the success banner, tapping it
	 * hides the banner again, and a mismatch shows the failure alert.
	 */
	@Subscribe
	public void onEvent(Verified verified) {
		if (verified.isMatch())
			layoutVerifySuccess.setVisibility(View.VISIBLE);
		else
			showDialogVerifiedFail();
	}

	/*
	 * Dialog verified
	 */
	private void showDialogVerifiedFail() {
		// The "contact us" action pushes the support screen unless it is already on top, so
		// repeated taps do not stack copies.
		showAlert("Verification Failure",
				getString(R.string.message_verified),
				"contact us", "close", new AlertListener() {

					@Override
					public void yesOnClick() {
						if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof SupportFragment))
							((HomeActivity) getActivity()).pushFragment(SupportFragment.newInstance());
					}

					@Override
					public void noOnClick() {

					}
				});

	}

	/**
	 * Returns true at the first out-of-stock item, out-of-stock deal or unavailable reward; null
	 * lists are skipped, so an empty cart gives false.
	 */
	private boolean checkHaveItemOutOfStock() {
		if (cart.getItems() != null) {
			for (ItemInCart item : cart.getItems()) {
				if (item.isOutStock()) {
					return true;
				}
			}
		}

		if (cart.getDeals() != null) {
			for (Deal deal : cart.getDeals()) {
				if (deal.isOutStock()) {
					return true;
				}
			}
		}

		if (cart.getReward_items() != null) {
			for (ProductReward reward: cart.getReward_items()) {
				if (reward.isNotAvailible()) {
					return true;
				}
			}
		}

		return false;
	}

	/*
	 * Remove listener of the items adapter
	 */
	@Override
	public void onClickRemove(ItemInCart item) {
		// The local list and total update when the server reply is merged through
		// notifyDataChange.
		callServiceDeleteProduct(item);
	}

	/**
	 * Replaces the line's product with productid at the given quantity; for a variant switch
	 * productid is the new variant's id, which notifyDataChange then finds in the reply.
	 */
	private  void callServiceChangeCart(final ItemInCart  itemInCart, final  int productid, int quantity){
		showProgressDialog(getContext());
		ApiClient.getService().changeProductInCart(itemInCart.getItem_id(),productid,quantity).enqueue(new Callback<CartResponse>() {
			@Override
			public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
				BaseFragment.hideProgressDialog();
				if(response.isSuccessful()){
					if(response.body().isSuccess()){
						if(response.body().getCart()!=null){
							// Only the matching line from the reply is merged into the local cart,
							// then initData redraws everything.
							Cart cartTemp = response.body().getCart();
							notifyDataChange(cartTemp,true,productid);
							cart.setDispensary(dispensary);
							adapter.setProducts(cart.getItems());
							adapter.notifyDataSetChanged();
							initData();
						}
					}else {
						if(response.body().getCode()<-1000){
							showAlert("Message",response.body().getErrorMessage(),getActivity());
						}
					}
				}else {
					showAlert("Error",response.message());
				}
			}

			@Override
			public void onFailure(Call<CartResponse> call, Throwable t) {
				BaseFragment.hideProgressDialog();
				showAlert("Error",t.getMessage());
			}
		});
	}

	/**
	 * Marks the dispensary as followed before the request, so a second call does not send again;
	 * on success it adds the dispensary to the saved followings when the reply says followed and
	 * flags the matching entry in the cached dispensary list.
	 */
	private void callServiceFollow() {
		if (dispensary.getHas_followed() != 1) {
			dispensary.setHas_followed(1); // fake follow
			ApiClient.getService().followDespensary(dispensary.getDispId(), 1).enqueue(new Callback<FollowResponse>() {
				@Override
				public void onResponse(Call<FollowResponse> call, Response<FollowResponse> response) {
					if (response.isSuccessful()) {
						if (response.body().isSuccess()) {
							if(response.body().getIs_follow() == 1){
								AppPreference.INSTANCE.getFollowings().getDispensaries().add(dispensary);
							}

							for (Dispensary dispensary : AppPreference.INSTANCE.getListDispensaryResponse().getDispensaries()) {
								if (dispensary.getDispId() == OrderFragment.this.dispensary.getDispId()) {
									dispensary.setHas_followed(1);
									break;
								}
							}
						}
					}
				}

				@Override
				public void onFailure(Call<FollowResponse> call, Throwable t) {
				}
			});
		}
	}

	/**
	 * Merges a server cart into the local one for a single product or deal id, then saves it. For
	 * items it replaces or removes one local line; for deals it narrows the local deal list.
	 */
	private void notifyDataChange(Cart cartTemp, boolean isItem,int productId){
		if(isItem){
			if(cartTemp.getItems()!=null){

				if(cartTemp.getItems().size()>0){
					ItemInCart itemTemp = null ;
					for(ItemInCart item: cartTemp.getItems()){
						if(item.getProductId()==productId){
							itemTemp = item;
							break;
						}
					}

					// A category type 1 line is matched by parent id, others by product id.
					// Example: switching a variant from product 41 to 42 under parent 7 replaces
					// the local line with parent 7 by the returned product-42 line.
					if(itemTemp!=null){
						for(ItemInCart item: cart.getItems()){
							if(item.getCategory().getCat_type() == 1 && item.getParent_id() == itemTemp.getParent_id()){
								int index = cart.getItems().indexOf(item);
								cart.getItems().set(index,itemTemp);
								break;
							}else {
								if(item.getCategory().getCat_type() != 1 && item.getProductId()== itemTemp.getProductId()){
									int index = cart.getItems().indexOf(item);
									cart.getItems().set(index, itemTemp);
									break;
								}
							}
						}
						AppPreference.INSTANCE.setCart(cart);

					}else {
						// When the product is absent from the reply, the first local line with
						// that id is removed; break comes right after the removal, so the loop
						// does not continue over the changed list.
						for (ItemInCart item : cart.getItems()) {
							if (item.getProductId() == productId) {
								cart.getItems().remove(item);
								adapter.setProducts(cart.getItems());
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}else{
					// An empty returned list empties the local list; a null one sets the local
					// list to null.
					cart.getItems().clear();
				}


			}else{
				cart.setItems(null);
			}
		}else{
			// Finds the deal with this id in cartTemp, removes it there and adopts cartTemp's
			// remaining deals. clearDeal passes the local cart itself as cartTemp, so the removal
			// happens on that same list.
			if(cart.getDeals()!=null && cart.getDeals().size()>0){
				// if deal not null
				Deal deal = null;
				for(Deal deal1 : cartTemp.getDeals()){
					if(Integer.parseInt(deal1.getDeal_id())==productId){
						deal = deal1;
						break;
					}
				}
				if (deal != null) {
					cartTemp.getDeals().remove(deal);
					cart.setDeals(cartTemp.getDeals());
					adapterDeal.setDeals(cart.getDeals());
					adapterDeal.notifyDataSetChanged();
				}
			}
		}
		AppPreference.INSTANCE.setCart(cart);
	}

	/**
	 * Detaches the keyboard listener bound in setMarginKeyBoard and posts a new Cart on the
	 * default bus for any subscriber that reloads when this screen closes.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
		EventBus.getDefault().post(new Cart());
		Log.d("___", "onDestroyView: ");
	}

	private void setMarginKeyBoard(final View rootView) {
		if (rootView != null) {
			// Assigning inside the call stores the same instance that onDestroyView removes.
			mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					// Root height minus the visible frame height; the local value shadows the
					// field of the same name.
					int heightDiff = rootView.getRootView().getMeasuredHeight() - (r.bottom - r.top);
					if (heightDiff > 100) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tvInvalid.getLayoutParams());
						// Places the invalid-number label at the bottom of the visible area.
						// Example: frame top 50, bottom 1000, label height 40 gives a top margin
						// of 910.
						layoutParams.setMargins(0, r.bottom - tvInvalid.getMeasuredHeight() - r.top, 0, 0);
						tvInvalid.setLayoutParams(layoutParams);
					}
					// Once the gap is back at 100 px or less, the label is hidden, and an invalid
					// number is cleared and loses focus.
					if (heightDiff <= 100) {
						tvInvalid.setVisibility(View.GONE);
						if (invalidPhone) {
							etPhoneNumber.setText("");
							etPhoneNumber.setHint(getString(R.string.add_phone_number));
							etPhoneNumber.clearFocus();
						}
					}
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stores the slot chosen in the pickup dialog; the views are not redrawn here.
	 */
	@Override
	public void onClickDonePickupAsapListener(TimeReserve timeReserve) {
		this.timeReserve = timeReserve;
	}

	@Override
	public void onClickRemove(final Deal deal) {
		clearDeal(deal);
	}

	/**
	 * Deletes the deal on the server, then removes it locally through notifyDataChange with the
	 * deal id read as an integer.
	 */
	private void clearDeal(final Deal deal){
		showProgressDialog(getContext());
		ApiClient.getService().deleteDeal(deal.getDeal_id()).enqueue(new Callback<CartResponse>() {
			@Override
			public void onResponse(Call<CartResponse> call, Response<CartResponse> response) {
				BaseFragment.hideProgressDialog();
				if(response.isSuccessful()){
					if(response.body().isSuccess()){
						if(response.body().getCart()!=null){
							// The local cart, not the reply's cart, is merged; initData then
							// redraws, or the screen is left when the reply carries no cart.
							notifyDataChange(cart,false,Integer.parseInt(deal.getDeal_id()));
							initData();
						}else {
							emptyCart();
						}
					}else {
						// A reply without success still drops the deal locally, but initData is
						// not rerun in that case.
						notifyDataChange(cart,false,Integer.parseInt(deal.getDeal_id()));
					}

					if(response.body().getCode()<-1000){
						showAlert("Message",response.body().getErrorMessage(),getActivity());
					}
				}
			}

			@Override
			public void onFailure(Call<CartResponse> call, Throwable t) {
				BaseFragment.hideProgressDialog();
				showAlert("Error",t.getMessage());
			}
		});
	}

	/**
	 * Shows each out-of-stock row when any entry is out of stock and hides it once the last entry
	 * is reached with none found; an empty or null list leaves the row's visibility as it was.
	 */
	private void checkOutStock() {

		if (cart.getItems() != null) {
			for (ItemInCart item : cart.getItems()) {
				if (item.isOutStock()) {
					rowItemOut.setVisibility(View.VISIBLE);
					break;
				} else if (cart.getItems().indexOf(item) == cart.getItems().size() - 1) {
					rowItemOut.setVisibility(View.GONE);
				}
			}
		}

		if (cart.getDeals() != null) {
			for (Deal deal : cart.getDeals()) {
				if (deal.isOutStock()) {
					rowDealOut.setVisibility(View.VISIBLE);
					break;
				} else if (cart.getDeals().indexOf(deal) == cart.getDeals().size() - 1) {
					rowDealOut.setVisibility(View.GONE);
				}
			}
		}
	}

	private void configBackPress(View mView) {
	}
}
