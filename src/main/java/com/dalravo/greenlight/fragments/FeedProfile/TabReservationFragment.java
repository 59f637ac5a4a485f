/*
 * Shows one tab of a reservation history screen, holding either past or upcoming orders, in a
 * RecyclerView backed by RecyclerReservationAdapter. The order lists come from the factory method,
 * then from the OrderResponse stored in AppPreference when the view is created. They are read
 * again whenever an UpdateStatusOrderEvent or OrderResponse arrives on the default EventBus, which
 * the fragment joins in onCreate and leaves in onDestroy. initDataTabPast and initDataTabUpcoming
 * push the list into the adapter, set the tab title with its total, toggle the empty-state view
 * and wire item clicks that push fragments on HomeActivity or open dialogs. A phone call needs
 * CALL_PHONE and is made again from onRequestPermissionsResult once that permission is granted.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.adapters.RecyclerReservationAdapter;
import com.dalravo.greenlight.fragments.Account.SupportFragment;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.events.UpdateStatusOrderEvent;
import com.dalravo.greenlight.objects.response.OrderResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.views.dialogs.CustomViewDialog;
import com.dalravo.greenlight.views.dialogs.DialogDetailReservation;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TabReservationFragment extends BaseFragment {
	private TextView tabName;
	private RecyclerView recyclerView;
	private RecyclerReservationAdapter adapter;
	private LinearLayoutManager linearLayoutManager;
	private View emptyPast;
	private View emptyActive;
	/**
	 * Selects which list this instance shows, compared against TAB_PAST (0) and TAB_COMING (1); it
	 * is set only through the newInstance factories.
	 */
	private int tab;
	private int TAB_PAST = 0;
	private int TAB_COMING = 1;
	private Dialog dialogThankyou;
	private boolean isLoading;
	/**
	 * The init methods set canLoadMore, reset pageLoad to 1 and set pageNumber to "past" or
	 * "upcoming"; isLoading is never assigned here.
	 */
	private boolean canLoadMore;
	private int pageLoad = 0;
	private String pageNumber;
	private String PAST = "past";
	private String UPCOMING = "upcoming";
	private String BOTH = "both";
	/**
	 * Values for the typeDialog argument of showDialogChoose, which decide the dialog's buttons
	 * and what button2 does.
	 */
	private int UberDialog = 0;
	private int CallDialog = 1;
	/**
	 * Server totals shown in the tab title and the badge, kept apart from the sizes of the lists.
	 */
	private int total_past;
	private int total_upcoming;
	/**
	 * These start as empty, non-null lists; later code replaces them by assigning the list
	 * references read from an OrderResponse, without copying them here.
	 */
	private ArrayList<Order> past_reservations = new ArrayList<>();
	private ArrayList<Order> upcoming_reservations = new ArrayList<>();
	private Order orderReview;
	/**
	 * Stored when a call is chosen so that onRequestPermissionsResult can dial the same dispensary
	 * after permission is granted.
	 */
	private Dispensary dispensary;
	OrderResponse orderResponse;

	public TabReservationFragment() {
		this.total_past = 0;
		this.total_upcoming = 0;
	}

	/**
	 * Sets only the tab; the lists stay empty until onViewCreated reads the stored OrderResponse.
	 */
	public static TabReservationFragment newInstance(int i) {
		TabReservationFragment tabContractor = new TabReservationFragment();
		tabContractor.tab = i;
		return tabContractor;
	}

	/**
	 * Adds the response's lists into this instance's own empty lists, skipping any list that is
	 * null, and copies both totals; orderResponse itself must not be null, since its getters are
	 * called directly.
	 */
	public static TabReservationFragment newInstance(int i, OrderResponse orderResponse) {
		TabReservationFragment tabContractor = new TabReservationFragment();
		tabContractor.tab = i;
		if (orderResponse.getPast_reservations() != null) {
			tabContractor.past_reservations.addAll(orderResponse.getPast_reservations());
		}
		tabContractor.total_past = orderResponse.getTotal_past();
		if (orderResponse.getUpcoming_reservations() != null) {
			tabContractor.upcoming_reservations.addAll(orderResponse.getUpcoming_reservations());
		}
		tabContractor.total_upcoming = orderResponse.getTotal_upcoming();
		return tabContractor;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// greenrobot EventBus throws if the same subscriber registers twice, so the check keeps a
		// repeated onCreate from failing.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate so a destroyed fragment stops receiving
		// events.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}


	/**
	 * Update status for pending order
	 * <p>
	 * tab = TAB_COMING &&  tab = TAB_PAST
	 */
	@Subscribe
	public void onEvent(UpdateStatusOrderEvent event) {
		// The event's fields are not read; the stored AppPreference response is fetched instead,
		// and only this tab's list is refreshed. The handler relies on onViewCreated having set
		// adapter and recyclerView, and on the stored response being non-null.
		orderResponse = AppPreference.INSTANCE.getOrderResponse();
		this.total_upcoming = orderResponse.getTotal_upcoming();
		this.total_past = orderResponse.getTotal_past();
		if (this.tab == TAB_COMING) {
			upcoming_reservations = AppPreference.INSTANCE.getOrderResponse().getUpcoming_reservations();
			// A missing list becomes empty so that size() in the init methods cannot hit null.
			if (upcoming_reservations == null)
				upcoming_reservations = new ArrayList<>();
			adapter.setUpcoming_reservations(upcoming_reservations);
			initDataTabUpcoming();
		} else {
			past_reservations = AppPreference.INSTANCE.getOrderResponse().getPast_reservations();
			if (past_reservations == null)
				past_reservations = new ArrayList<>();
			adapter.setPast_reservations(past_reservations);
			initDataTabPast();
		}
		// Setting the adapter again and notifying redraws the list with the replaced data.
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


	@Subscribe
	public void onEvent(OrderResponse response) {
		// Works like the handler above, but the posted response parameter is ignored in favour of
		// the copy stored in AppPreference.
		orderResponse = AppPreference.INSTANCE.getOrderResponse();
		this.total_upcoming = orderResponse.getTotal_upcoming();
		this.total_past = orderResponse.getTotal_past();
		if (this.tab == TAB_COMING) {
			upcoming_reservations = orderResponse.getUpcoming_reservations();
			if (upcoming_reservations == null)
				upcoming_reservations = new ArrayList<>();
			adapter.setUpcoming_reservations(upcoming_reservations);
			initDataTabUpcoming();
		} else {
			past_reservations = AppPreference.INSTANCE.getOrderResponse().getPast_reservations();
			if (past_reservations == null)
				past_reservations = new ArrayList<>();
			adapter.setPast_reservations(past_reservations);
			initDataTabPast();
		}
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_revervations, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The stored response may be null; each list replaces the factory's copy only when
		// CommonMethod.isNullArray does not flag it.
		orderResponse = AppPreference.INSTANCE.getOrderResponse();

		if (orderResponse != null) {
			if (!CommonMethod.isNullArray(orderResponse.getPast_reservations()))
				this.past_reservations = orderResponse.getPast_reservations();
			if (!CommonMethod.isNullArray(orderResponse.getUpcoming_reservations()))
				this.upcoming_reservations = orderResponse.getUpcoming_reservations();
		}
		recyclerView = view.findViewById(R.id.recyclerViewReservation);
		emptyPast = view.findViewById(R.id.access_past);
		emptyActive = view.findViewById(R.id.access_active);

		linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		tabName = view.findViewById(R.id.tabName);
		// The adapter field outlives the view, so a recreated view reuses the adapter and the
		// listeners already attached to it.
		if (this.adapter == null)
			adapter = new RecyclerReservationAdapter();
		recyclerView.setAdapter(adapter);

		// firstLoad is not declared in this class. When it is true, the full init runs, including
		// the click listeners. Later view creations only refresh the view type, the title and the
		// empty views. For example, total_past 3 gives the tab_past string followed by " (3)".
		if (!firstLoad) {
			adapter.setTypeView(tab);

			if (tab == TAB_PAST) {
				if (total_past != 0) {
					tabName.setText(getString(R.string.tab_past) + " (" + total_past + ")");
					view.findViewById(R.id.access_active).setVisibility(View.GONE);
				} else {
					tabName.setText(getString(R.string.tab_past));
					view.findViewById(R.id.access_past).setVisibility(View.VISIBLE);
				}
			} else {

				if (total_upcoming != 0) {
					tabName.setText(getString(R.string.tab_upcoming) + " (" + total_upcoming + ")");
					view.findViewById(R.id.access_active).setVisibility(View.GONE);
				} else {
					tabName.setText(getString(R.string.tab_upcoming));
					view.findViewById(R.id.access_active).setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Cleared here so that every later onViewCreated takes the lighter branch above.
			firstLoad = false;
			if (tab == TAB_PAST) {
				initDataTabPast();
			} else {
				initDataTabUpcoming();
			}
		}
	}

	/**
	 * Init list and view for TAB_PAST
	 */
	private void initDataTabPast() {
		pageNumber = PAST;
		pageLoad = 1;
		// True only when exactly 12 orders are held: 12 gives true, while 11 or 13 give false.
		canLoadMore = past_reservations.size() == 12 ? true : false;
		adapter.setTypeView(tab);
		adapter.setPast_reservations(past_reservations);
		adapter.notifyDataSetChanged();
		if (total_past != 0) {
			tabName.setText(getString(R.string.tab_past) + " (" + total_past + ")");
			emptyPast.setVisibility(View.GONE);
		} else {
			tabName.setText(getString(R.string.tab_past));
			emptyPast.setVisibility(View.VISIBLE);
		}

		// The anonymous listeners read the past_reservations field at click time, so they see any
		// list that an event has put in place since.
		adapter.setOnClickItemPastListener(new RecyclerReservationAdapter.OnClickItemPastListener() {
			@Override
			public void onClickViewMenu(int position) {
				CommonMethod.logFlurry("TapViewMenu");
				logFirebaseEvent("TapViewMenu");
				// Casting getActivity assumes the host is HomeActivity; the instanceof check stops
				// FeedProfileFragment from being pushed on top of itself.
				if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment)) {
					((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(
							past_reservations.get(position).getDispensary(),
							null, null,
							null,
							null));
				}
			}

			@Override
			public void onClickReOrder(int position) {
				CommonMethod.logFlurry("TapReOrder");
				logFirebaseEvent("TapReOrder");
				Cart cart = new Cart();
				cart.setDispensary(past_reservations.get(position).getDispensary());
				cart.setItems(past_reservations.get(position).getItems());
				// Unlike onClickViewMenu, this passes the tapped order itself as the second
				// argument to FeedProfileFragment.
				if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment)) {
					((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(
							past_reservations.get(position).getDispensary(),
							past_reservations.get(position),
							null,
							null,
							null));
				}
			}

			@Override
			public void onClickDetail(int position) {
				// The parcel status, compared without regard to case, only chooses which analytics
				// event names are logged; both paths open the same detail dialog.
				if (past_reservations.get(position).getParcel_status().equalsIgnoreCase("completed")) {
					CommonMethod.logFlurry("TapViewDetailsCompleteOrder");
					logFirebaseEvent("TapViewDetailsCompleteOrder");
				} else {

					CommonMethod.logFlurry("TapPastReservationDetails");
					logFirebaseEvent("TapPastReservationViewDetails");

				}
				// A fresh Dialog is built on every tap and handed to showDialogDetail along with
				// the position.
				showDialogDetail(new Dialog(getContext()), past_reservations.get(position), position);

			}

			@Override
			public void onClickStatus(int position) {
				adapter.notifyDataSetChanged();
				CommonMethod.logFlurry("TapPastReservationStatus");
				logFirebaseEvent("TapPastReservationStatus");
				// The order is taken from the stored response's past list at the adapter position,
				// so that list's order must match the one the adapter shows.
				if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof OrderStatusDetailFragment))
					((HomeActivity) getActivity()).pushFragment(OrderStatusDetailFragment.newInstance(
							AppPreference.INSTANCE.getOrderResponse().getPast_reservations().get(position),
							false), R.anim.slide_up);
			}
		});
	}

	/**
	 * Init list and view for TAB COMING
	 */
	private void initDataTabUpcoming() {
		pageNumber = UPCOMING;
		pageLoad = 1;
		// The same rule as the past tab: more can load only when exactly 12 upcoming orders are
		// held.
		canLoadMore = upcoming_reservations.size() == 12 ? true : false;
		adapter.setTypeView(tab);
		adapter.setUpcoming_reservations(upcoming_reservations);
		adapter.notifyDataSetChanged();

		if (total_upcoming != 0) {
			tabName.setText(getString(R.string.tab_upcoming) + " (" + total_upcoming + ")");
			emptyActive.setVisibility(View.GONE);


			/*badge*/
			ReservationsHistoryFragment.textViewBage.setVisibility(View.VISIBLE);
			// The badge is a static TextView on ReservationsHistoryFragment; a total of 4 shows
			// "4" and plays the Tada animation for 700 ms, and a zero total hides it in the else
			// branch.
			ReservationsHistoryFragment.textViewBage.setText("" + total_upcoming);
			YoYo.with(Techniques.Tada)
					.duration(700)
					.playOn(ReservationsHistoryFragment.textViewBage);
		} else {
			tabName.setText(getString(R.string.tab_upcoming));
			emptyActive.setVisibility(View.VISIBLE);
			ReservationsHistoryFragment.textViewBage.setVisibility(View.GONE);
		}

		adapter.setOnClickItemUpcomingListener(new RecyclerReservationAdapter.OnClickItemUpcomingListener() {
			@Override
			public void onClickViewDetail(int position) {
				// The detail view reads from the stored response's upcoming list and uses the
				// three-argument newInstance, while onClickStatus below reads the local list and
				// uses two arguments.
				if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof OrderStatusDetailFragment))
					((HomeActivity) getActivity()).pushFragment(OrderStatusDetailFragment.newInstance(
							AppPreference.INSTANCE.getOrderResponse().getUpcoming_reservations().get(position),
							false, true), R.anim.slide_up);
				Log.d("__t", "onClickViewDetail: ");
				CommonMethod.logFlurry("TapUpcomingReservationDetails");
				logFirebaseEvent("TapUpcomingReservationViewDetails");
			}

			@Override
			public void onClickStatus(int position) {
				CommonMethod.logFlurry("TapUpcomingReservationStatus");
				if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof OrderStatusDetailFragment))
					((HomeActivity) getActivity()).pushFragment(OrderStatusDetailFragment.newInstance(
							upcoming_reservations.get(position),
							false), R.anim.slide_up);
			}

			@Override
			public void onClickUber(int position) {
				CommonMethod.logFlurry("TapDirectionsButtonReservationHistory");
				logFirebaseEvent("TapDirectionsButtonReservationHistory");
				// Opens the chooser in Uber mode, with "Direction" on button1 and "Uber" on
				// button2.
				showDialogChoose(UberDialog, "Direction", "Uber", position);
			}
		});
	}

	/**
	 * Show dialog option
	 * <p>
	 * CallDialog ==> Call
	 * UberDialog ==> choose  Open map // uber
	 */
	private void showDialogChoose(int typeDialog, String title1, String title2, int position) {
		// Reuses the three-button dialog_change_avatar layout. In CallDialog mode button1 is
		// hidden and button2 shows the phone number in blue. In UberDialog mode button1 opens a
		// map and button2 opens Uber. button3 only cancels.
		CustomViewDialog dialog = new CustomViewDialog(new Dialog(getContext()), R.layout.dialog_change_avatar);
		dialog.setAnimationUpDown();
		if (typeDialog == CallDialog) {
			TextView tvButton2 = dialog.getDialogView().findViewById(R.id.button2);
			tvButton2.setTextColor(getResources().getColor(R.color.text_color_blue));
		}
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.button1:
						CommonMethod.logFlurry("TapDirectionsReservationHistory");
						logFirebaseEvent("TapDirectionsReservationHistory");

						// The coordinates come from upcoming_reservations at the given position,
						// whatever the tab.
						CommonMethod.openMapApp(getContext(),
								upcoming_reservations.get(position).getDispensary().getLat(),
								upcoming_reservations.get(position).getDispensary().getLng()
						);
						break;
					case R.id.button2:
						CommonMethod.logFlurry("TapUberReservationHistory");
						logFirebaseEvent("TapUberReservationHistory");
						// In call mode the dispensary is picked from the list that matches the tab
						// and kept in the field for the permission callback.
						if (typeDialog == CallDialog) {
							if (tab == TAB_PAST) {
								dispensary = past_reservations.get(position).getDispensary();
							} else {
								dispensary = upcoming_reservations.get(position).getDispensary();
							}
							makeACall(dispensary.getDispPhone());
						}
						if (typeDialog == UberDialog) {
							CommonMethod.onpenUberApp(getContext(),
									upcoming_reservations.get(position).getDispensary().getLat(),
									upcoming_reservations.get(position).getDispensary().getLng(),
									upcoming_reservations.get(position).getDispensary().getDispName()
							);
						}
						break;
					case R.id.button3:
						break;
				}
				// Reached after every button, Cancel included, so any choice closes the chooser.
				dialog.dismiss();
			}
		};
		TextView button1 = dialog.getDialogView().findViewById(R.id.button1);
		TextView button2 = dialog.getDialogView().findViewById(R.id.button2);
		TextView button3 = dialog.getDialogView().findViewById(R.id.button3);
		if (typeDialog == CallDialog) {
			button1.setVisibility(View.GONE);
			button2.setText(title1);
			button3.setText("Cancel");
		}
		if (typeDialog == UberDialog) {
			button1.setText(title1);
			button2.setText(title2);
			button3.setText("Cancel");
		}
		button1.setOnClickListener(onClickListener);
		button2.setOnClickListener(onClickListener);
		button3.setOnClickListener(onClickListener);
		dialog.show();
	}

	/**
	 * Show dialog detail order
	 * <p>
	 * Past and upcoming
	 */
	private void showDialogDetail(Dialog dialog, Order order, int position) {
		// Wraps the given dialog, shows it with the phone button, then attaches handlers: call
		// opens the chooser in call mode, and questions pushes SupportFragment and closes the
		// dialog.
		DialogDetailReservation dialogDetailReservation = new DialogDetailReservation(dialog, order);
		dialogDetailReservation.setAnimationUp();
		dialogDetailReservation.showButtonPhone();
		dialogDetailReservation.show();
		dialogDetailReservation.setOnClickButtonCall(new DialogDetailReservation.OnClickButtonCall() {
			@Override
			public void onClickButtonCall() {
				CommonMethod.logFlurry("TapContactDispensaryReservationHistory");
				// The phone number becomes the chooser's title1, which is button2's label in call
				// mode; title2 is not shown there, so it is left empty.
				showDialogChoose(CallDialog, order.getDispensary().getDispPhone(), "", position);
			}
		});
		dialogDetailReservation.setOnClickQestions(new DialogDetailReservation.OnClickQestions() {
			@Override
			public void onClickButtonQestions() {
				// Checked with instanceof here, so a host other than HomeActivity just skips
				// navigation and still dismisses.
				if (getActivity() instanceof HomeActivity) {
					if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof SupportFragment))
						((HomeActivity) getActivity()).pushFragment(SupportFragment.newInstance());
				}
				dialog.dismiss();
			}
		});
	}


	/**
	 * Make phone call with android.permission.CALL_PHONE
	 */
	private void makeACall(String number) {

		Intent callIntent = new Intent();
		callIntent.setAction(Intent.ACTION_CALL);
		// Every character that is not a letter, digit or underscore is removed, so "(555)
		// 123-4567" becomes "tel:5551234567" and a leading "+" is dropped too.
		callIntent.setData(Uri.parse("tel:" + (number.replaceAll("\\W", ""))));
		// Dangerous permissions are granted at runtime from API 23 (M); below that the call starts
		// straight away. After a request, the intent built here is dropped, and the callback calls
		// this method again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (((HomeActivity) getActivity()).checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
				requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
			} else {
				startActivity(callIntent);
			}
		} else {
			startActivity(callIntent);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only one permission is ever requested, so only the first result is checked, and the
		// request code is not compared.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			// Dials the dispensary that was stored when the user picked call in showDialogChoose.
			makeACall(dispensary.getDispPhone());
		}
	}

	private void showDialogThankyou() {
		// Built once and reused: full width, pinned to the bottom, with a 0.4 dim, a transparent
		// background and ShowDialogAnimation.
		if (dialogThankyou == null) {
			dialogThankyou = new Dialog(getContext());
			dialogThankyou.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogThankyou.setContentView(R.layout.dialog_thankyou);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(dialogThankyou.getWindow().getAttributes());
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.BOTTOM;
			dialogThankyou.getWindow().setDimAmount(0.4f);
			dialogThankyou.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogThankyou.getWindow().setAttributes(layoutParams);
			dialogThankyou.getWindow().getAttributes().windowAnimations = R.style.ShowDialogAnimation;
			TextView tvMessage = dialogThankyou.findViewById(R.id.tvMessage);
			// The thank_you string is formatted with "REVIEW" as its argument.
			tvMessage.setText(getResources().getString(R.string.thank_you, "REVIEW"));
		}
		dialogThankyou.show();
		// Dismisses automatically after 500 ms through the fragment view's message queue; with no
		// view, the dialog stays until closed by hand.
		if (getView() != null) {
			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialogThankyou.dismiss();
				}
			}, 500);
		}
	}
}
