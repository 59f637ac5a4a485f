/*
 * Robolectric tests take the home screen through a dispensary profile, the order screen and the
 * pickup screen to a submitted reservation, then check what the server and the cached preferences
 * hold. Each test starts from home(). Where a test orders, it first adds items with
 * CartTest.addItem, then continueToPickup and submit walk the order screen, the pickup screen and
 * the confirmation dialog. The server's side is read back through upcoming(), orderCart() and
 * serverCart(), so the assertions compare stored state and not only what is on screen.
 * AppHost.waitFor holds each step until the expected fragment or text appears, and AppHost.run
 * pauses between steps.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.ObjectTimePickUp;
import com.dalravo.greenlight.objects.OpenTime;
import com.dalravo.greenlight.objects.Order;
import com.dalravo.greenlight.objects.TimeReserve;
import com.dalravo.greenlight.objects.response.OrderResponse;
import com.dalravo.greenlight.utils.CommonMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.dalravo.greenlight.fragments.FeedProfile.CartTest.addItem;
import static com.dalravo.greenlight.fragments.FeedProfile.CartTest.lines;
import static com.dalravo.greenlight.fragments.FeedProfile.CartTest.serverCart;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.dialog;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.dialogTexts;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.home;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.openProfile;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.page;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.row;
import static com.dalravo.greenlight.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Submitting the reservation with a pickup time, note and phone (C9) and re-ordering a past one
 * (C10), then the checks on the way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReservationTest {
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    @Test
    public void aSubmittedReservationShowsItsStatusAndIsInTheHistory() throws Exception {
        final HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        addItem(home, profile, "Sour Diesel", "3.5g");
        View pickup = continueToPickup(home, profile);
        // Tapping the note row opens a dialog, and the short pause lets it show before dialog()
        // looks it up.
        pickup.findViewById(R.id.layoutNote).performClick();
        AppHost.run(100);
        ((EditText) dialog().findViewById(R.id.edtNote)).setText("Blue car out front");
        // Done copies the typed note back onto the pickup screen, and the next assertion checks
        // that before anything is submitted.
        dialog().findViewById(R.id.tvDone).performClick();
        assertEquals("Blue car out front", ((TextView) pickup.findViewById(R.id.tvNote)).getText().toString());
        submit(home, pickup);

        // After submit the order status detail is on top, so its visible texts hold the dispensary
        // name, the order number and the status.
        List<String> status = AppHost.visibleTexts(home);
        assertTrue(status.toString(), status.containsAll(Arrays.asList("GreenLight Loop", "#GL01002", "ORDER RECEIVED")));
        // The newest reservation is the only upcoming one in this test, so the first entry is the
        // one just submitted.
        Order order = upcoming().get(0);
        assertEquals(1002, order.getOrder_id());
        // The order's items are wrapped in a Cart so CartTest.lines renders them exactly as it
        // renders a cart: one line here, with quantity 1.
        assertEquals("[1022 x1 at 45.0]", lines(orderCart(order)));
        assertEquals("Blue car out front", order.getPickup_note());
        // No phone is typed in this test, so this number reaches the order without the user
        // entering it.
        assertEquals("(312) 555-0142", order.getPhone_number());
        // Submitting leaves no cart on the server, which serverCart() reports as null.
        assertNull(serverCart());
        // Back from the FAQ that Details leads to, the new reservation is still cached once.
        HistoryTest.openFaq(home);
        home.onBackPressed();
        // Back from the FAQ has to land on the status detail again, not on an earlier screen.
        AppHost.waitFor(() -> AppHost.top(home) instanceof OrderStatusDetailFragment);
        AppHost.run(500);
        // Both counts must stay at 1; adding the reservation to the cache again on return would
        // make them 2.
        OrderResponse cached = AppPreference.INSTANCE.getOrderResponse();
        assertEquals(1, cached.getTotal_upcoming());
        assertEquals(1, cached.getUpcoming_reservations().size());

        // Close on the status detail leads to the reservation history, whose Upcoming tab label
        // carries the count.
        AppHost.click(AppHost.top(home).getView(), "Close");
        AppHost.waitFor(() -> AppHost.top(home) instanceof ReservationsHistoryFragment);
        AppHost.run(500);
        List<String> history = AppHost.visibleTexts(home);
        assertTrue(history.toString(), history.containsAll(Arrays.asList("Upcoming (1)", "GreenLight Loop")));
    }

    @Test
    public void reOrderingAPastReservationReservesItsItemsAgain() throws Exception {
        final HomeActivity home = home();
        // Opens the history and waits until a past reservation's Re-order button is showing.
        HistoryTest.openHistory(home);
        AppHost.waitFor(() -> AppHost.visibleTexts(home).contains("Re-order"));
        // Re-order lands on that dispensary's profile with the past items already in the cart.
        tap(AppHost.top(home).getView(), "Re-order");
        AppHost.waitFor(() -> AppHost.top(home) instanceof FeedProfileFragment);
        final FeedProfileFragment profile = (FeedProfileFragment) AppHost.top(home);
        // btView shows only once the cart has items. numberReservation then reads 2, the two lines
        // the re-order brought.
        AppHost.waitFor(() -> profile.getView().findViewById(R.id.btView).isShown());
        assertEquals("2", ((TextView) profile.getView().findViewById(R.id.numberReservation)).getText().toString());
        // Two flavors of one edible, then an item on top: each line is kept once, as the server
        // holds them, and coming back from the item screen does not re-order again.
        CartTest.showTab(profile, "Edibles");
        // The add icon on Fruit Gummies opens the item screen. Two flavors are tapped there before
        // btAdd, which leads back to the profile.
        row(page(profile.getView().findViewById(R.id.viewPager)), "Fruit Gummies").findViewById(R.id.iconAdd).performClick();
        AppHost.run(200);
        tap(AppHost.top(home).getView(), "Watermelon");
        tap(AppHost.top(home).getView(), "Mango");
        AppHost.top(home).getView().findViewById(R.id.btAdd).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof FeedProfileFragment);
        CartTest.showTab(profile, "Flower");
        // A flower item is added on top, so the cart now holds re-ordered lines, gummy lines and a
        // new one.
        addItem(home, profile, "Sour Diesel", "1g");
        // The cached cart must match the server cart line for line; if the re-order ran again on
        // return, one side would hold doubled lines.
        assertEquals(lines(serverCart()), lines(AppPreference.INSTANCE.getCart()));
        // Back from the item screen, the deals show without being said to be missing.
        AppHost.click(profile.getView(), "Deals");
        // The pause lets the Deals tab fill before its texts are read.
        AppHost.run(200);
        List<String> deals = AppHost.texts(profile.getView());
        assertTrue(deals.toString(), deals.contains("First visit: 20% off your order"));
        assertFalse(deals.toString(), deals.contains("This dispensary has no deals right now."));

        View pickup = continueToPickup(home, profile);
        submit(home, pickup);
        // The submitted order has five lines in the server's order: the re-ordered ones, one per
        // gummy flavor and the new flower.
        Order order = upcoming().get(0);
        assertEquals("[1012 x1 at 40.0, 106 x2 at 9.0, 1041 x1 at 22.0, 1042 x1 at 22.0, 1021 x1 at 14.0]", lines(orderCart(order)));
        // 116 is the sum of quantity times price over those lines: 40 + 2 × 9 + 22 + 22 + 14.
        assertEquals(116f, order.getPrice(), 0);
    }

    @Test
    public void pickupNeedsAValidPhoneBeforeSubmitting() throws Exception {
        final HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        addItem(home, profile, "Sour Diesel", "1g");
        View pickup = continueToPickup(home, profile);
        EditText phone = pickup.findViewById(R.id.etPhoneNumber);

        // Seven digits and a number with a country code are both refused. The field shows its
        // error as soon as the text is set, and Submit answers with an explaining dialog instead
        // of the confirmation.
        for (String wrong : new String[]{"555-1234", "+1 312 555 0142"}) {
            phone.setText(wrong);
            assertEquals("Please enter a valid 10-digit phone number.", String.valueOf(phone.getError()));
            pickup.findViewById(R.id.tvRequest).performClick();
            assertTrue(dialogTexts().toString(), dialogTexts().contains("Please add a valid phone number so the dispensary can reach you about your reservation."));
            // The dialog is closed before the next value, so each round starts again from the
            // pickup screen.
            dialog().dismiss();
        }
        // Ten digits with spaces pass, and the order keeps the number exactly as typed.
        phone.setText("312 555 0199");
        submit(home, pickup);
        assertEquals("312 555 0199", upcoming().get(0).getPhone_number());
    }

    @Test
    public void aRefusedReservationSaysWhyAndBringsTheTopBarBack() throws Exception {
        final HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        addItem(home, profile, "Sour Diesel", "1g");
        View pickup = continueToPickup(home, profile);
        // Meanwhile the cart is emptied from another device.
        ApiClient.getService().deleteItemInCart(serverCart().getItems().get(0).getItem_id()).execute();
        pickup.findViewById(R.id.tvRequest).performClick();
        tap(dialog().getWindow().getDecorView(), "submit");
        AppHost.run(500);
        // The refusal arrives as an alert that names the empty cart.
        assertEquals("Please add an item to submit your reservation.", AppHost.alertMessage());
        // After the refusal, navigation_bar must be showing again on the pickup screen.
        assertTrue(pickup.findViewById(R.id.navigation_bar).isShown());
    }

    @Test
    public void aSecondFirstTimeDealIsRefusedWhileAReservationHoldsOne() throws Exception {
        final HomeActivity home = home();
        final FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        addItem(home, profile, "Sour Diesel", "1g");
        // The first-time deal is added with the first reservation, so a reservation holding that
        // deal is upcoming when the second cart is built.
        addDeal(profile, "First visit: 20% off your order");
        submit(home, continueToPickup(home, profile));
        // Close, then back from the history, returns to the same profile instance, which the
        // second cart is built on.
        AppHost.click(AppHost.top(home).getView(), "Close");
        AppHost.waitFor(() -> AppHost.top(home) instanceof ReservationsHistoryFragment);
        home.onBackPressed();
        AppHost.waitFor(() -> AppHost.top(home) == profile);
        AppHost.run(500);

        AppHost.click(profile.getView(), "Menu");
        CartTest.showTab(profile, "Flower");
        addItem(home, profile, "Blue Dream", "1g");
        // The same deal again, while the first reservation is upcoming, is refused with a dialog,
        // and the server cart keeps no deal id.
        addDeal(profile, "First visit: 20% off your order");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("Deal Not Available",
                "You already have an upcoming reservation at this dispensary with a deal from this category. Only one such deal per category can be reserved at a time.")));
        assertEquals("[]", CartTest.dealIds(serverCart()));
    }

    @Test
    public void aDispensaryOpenOneDayAWeekOffersTodaysPickupTimes() throws Exception {
        FeedProfileFragment profile = openProfile(home(), "GreenLight Loop");
        // Open all day today and closed the other six days.
        String today = new SimpleDateFormat("EEE", Locale.US).format(new Date()).toLowerCase();
        ArrayList<OpenTime> week = new ArrayList<>();
        for (String day : new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"}) {
            OpenTime hours = new OpenTime();
            hours.setDay(day);
            // Today's entry gets 0 and 86340; each of the other six days gets -1 for both ends.
            hours.setFromTime(day.equals(today) ? 0 : -1);
            hours.setToTime(day.equals(today) ? 86340 : -1);
            week.add(hours);
        }
        Dispensary oneDay = new Dispensary();
        oneDay.setDispensaryTimezone("America/Chicago");
        oneDay.setOpenTimes(week);

        // progressTimeReserve builds the pickup choices from this Dispensary alone, and its first
        // group must be labelled Today.
        ObjectTimePickUp first = profile.progressTimeReserve(oneDay).get(0);
        assertEquals("Today", first.getDatePicked());
        String date = CommonMethod.dayFormat.format(new Date());
        // Every slot in the first group falls on today's date, compared in the same dayFormat, so
        // no slot lands on a closed day.
        for (TimeReserve slot : first.getArrayTimeSplit()) assertEquals(date, CommonMethod.dayFormat.format(slot.getCalendar().getTime()));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * View Reservation, Done on the pickup-time picker the order screen opens (the first time
     * offered), then Continue.
     */
    static View continueToPickup(final HomeActivity home, FeedProfileFragment profile) throws Exception {
        profile.getView().findViewById(R.id.btView).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof OrderFragment);
        // The order screen opens the pickup-time picker by itself, and the pause lets it show
        // before dialog() reads it.
        AppHost.run(200);
        dialog().findViewById(R.id.tvDone).performClick();
        AppHost.run(100);
        AppHost.top(home).getView().findViewById(R.id.tvRequest).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof FragmentOrderPickup);
        AppHost.run(200);
        // The pickup screen's root view is returned; callers look up the note, phone and submit
        // views in it, so it is read only after FragmentOrderPickup is on top.
        return AppHost.top(home).getView();
    }

    /**
     * Submit Reservation, then submit in the confirmation.
     */
    static void submit(final HomeActivity home, View pickup) throws Exception {
        pickup.findViewById(R.id.tvRequest).performClick();
        // The confirmation is checked before tapping, so a validation dialog fails here instead of
        // timing out in the wait below.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Submit Reservation"));
        tap(dialog().getWindow().getDecorView(), "submit");
        // Ends on the order status detail, which the callers read or close.
        AppHost.waitFor(() -> AppHost.top(home) instanceof OrderStatusDetailFragment);
        AppHost.run(500);
    }

    /**
     * Switches to the Deals tab, finds the deal's row by its text in the deals page's list and
     * taps its add icon; the pause gives the cart time to update.
     */
    static void addDeal(final FeedProfileFragment profile, String deal) throws Exception {
        AppHost.click(profile.getView(), "Deals");
        AppHost.run(200);
        RecyclerView deals = page(profile.getView().findViewById(R.id.viewPagerDeal));
        row(deals, deal).findViewById(R.id.iconAdd).performClick();
        AppHost.run(500);
    }

    /**
     * The upcoming reservations as the server now holds them, soonest first.
     */
    static List<Order> upcoming() throws Exception {
        // Asks the server through the app's own service, so the result does not depend on any
        // cached response.
        OrderResponse history = ApiClient.getService().getReservationHistory("upcoming").execute().body();
        return history.getUpcoming_reservations();
    }

    /**
     * Wraps an order's items in a new Cart so CartTest.lines formats orders and carts alike.
     */
    static com.dalravo.greenlight.objects.Cart orderCart(Order order) {
        com.dalravo.greenlight.objects.Cart cart = new com.dalravo.greenlight.objects.Cart();
        cart.setItems(order.getItems());
        return cart;
    }
}
