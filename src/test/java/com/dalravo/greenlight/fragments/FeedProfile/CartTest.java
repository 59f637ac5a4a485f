/*
 * Drives the home screen under Robolectric to fill, edit and check the reservation cart, then
 * compares what the screens show with the cart read back from the server through ApiClient. Each
 * test opens a dispensary profile and works through the static helpers below: addItem and showTab
 * work the menu, viewReservation opens the order screen, and choose and redeem work its dialogs.
 * serverCart fetches the live cart, and lines, dealIds and rewardIds turn it into short strings
 * that are easy to compare. Some tests first change the server state straight through the API
 * client, with putInCart and requestReservation, before any screen is opened. The session rule and
 * the other helpers come from AppHost and FeedProfileTest.
 */
package com.dalravo.greenlight.fragments.FeedProfile;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.signin.RegisterFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Cart;
import com.dalravo.greenlight.objects.Deal;
import com.dalravo.greenlight.objects.ItemInCart;
import com.dalravo.greenlight.objects.ObjectProduct;
import com.dalravo.greenlight.objects.ProductReward;
import com.dalravo.greenlight.objects.events.Product_ids;
import com.dalravo.greenlight.objects.response.ProfileResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.dialog;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.dialogTexts;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.dismissDialog;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.home;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.openProfile;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.page;
import static com.dalravo.greenlight.fragments.FeedProfile.FeedProfileTest.row;
import static com.dalravo.greenlight.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Filling and editing the reservation cart (jobs C5 to C8), then the checks on the way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartTest {
    /**
     * JUnit builds a new test-class instance for each test, so every test runs inside its own
     * AppHost.Session rule.
     */
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /**
     * Adds one flower choice, switches to the pre-rolls tab and adds a two-count pre-roll, then
     * checks the badge, the server cart and the order screen against each other.
     */
    @Test
    public void addingItemsPutsTheirChoicesWithPricesInTheCart() throws Exception {
        HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        addItem(home, profile, "Blue Dream", "3.5g");
        showTab(profile, "Pre-Rolls");
        addItem(home, profile, "House Pre-Roll", "2");

        // The badge counts cart lines, not units, so it reads 2 even though three units were
        // added.
        assertEquals("2", ((TextView) profile.getView().findViewById(R.id.numberReservation)).getText().toString());
        // Each entry reads as product id, quantity and unit price. The second line is 2 units at
        // 9.0 each, which the order screen shows as $18.00; 40.00 + 18.00 gives the $58.00
        // estimate checked below.
        assertEquals("[1012 x1 at 40.0, 106 x2 at 9.0]", lines(serverCart()));
        View order = viewReservation(home, profile);
        List<String> texts = AppHost.texts(order);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Blue Dream", "$40.00 · Cresco", "3.5g",
                "House Pre-Roll", "$18.00 · GreenLight", "2")));
        assertEquals("$58.00", ((TextView) order.findViewById(R.id.tvEstimated)).getText().toString());
    }

    @Test
    public void addingADealPutsItInTheCart() throws Exception {
        HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        AppHost.click(profile.getView(), "Deals");
        AppHost.run(200);
        // Deals sit in their own tab layout and pager, so the two-view showTab overload is called
        // with those views instead of the menu's.
        showTab(profile.getView().findViewById(R.id.tabLayoutDeal), (ViewPager) profile.getView().findViewById(R.id.viewPagerDeal), "Daily");
        RecyclerView deals = page(profile.getView().findViewById(R.id.viewPagerDeal));
        row(deals, "Pre-roll happy hour: buy 2 get 1").findViewById(R.id.iconAdd).performClick();
        // The add is not finished when the click returns, so the server cart is read only after
        // the added marker shows.
        AppHost.waitFor(() -> profile.getView().findViewById(R.id.layoutAdded).isShown());

        assertEquals("[112]", dealIds(serverCart()));
        assertEquals("1", ((TextView) profile.getView().findViewById(R.id.numberReservation)).getText().toString());
    }

    @Test
    public void redeemingARewardPutsItInTheCart() throws Exception {
        final HomeActivity home = home();
        final FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        addItem(home, profile, "Blue Dream", "3.5g");
        // Select Rewards on the order screen leads back to the profile, where an explanation
        // dialog opens before the rewards list can be used.
        AppHost.click(viewReservation(home, profile), "Select Rewards");
        AppHost.waitFor(() -> AppHost.top(home) == profile);
        AppHost.run(200);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("How Rewards Work"));
        dismissDialog();
        redeem(profile, "Free pre-roll");

        // The free pre-roll costs 50 of the 150 points, so the label waits for 100.
        AppHost.waitFor(() -> "100".contentEquals(((TextView) profile.getView().findViewById(R.id.tvPoint)).getText()));
        Cart cart = serverCart();
        assertEquals("[121]", rewardIds(cart));
        // The server reports the points left as a string, which must match the label on screen.
        assertEquals("100", cart.getLeft_points());
        // The order screen lists it, and its Remove gives the points back.
        View order = viewReservation(home, profile);
        assertTrue(AppHost.texts(order).toString(), AppHost.texts(order).containsAll(Arrays.asList("Free pre-roll", "100")));
        AppHost.click(order.findViewById(R.id.rvRewards), "Remove");
        // Removing the reward gives its 50 points back, so the balance returns to 150 and the cart
        // lists no reward.
        AppHost.waitFor(() -> "150".contentEquals(((TextView) order.findViewById(R.id.tvPoint)).getText()));
        assertEquals("[]", rewardIds(serverCart()));
    }

    @Test
    public void editingTheCartChangesChoicesAndRemovesLines() throws Exception {
        HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        addItem(home, profile, "Blue Dream", "3.5g");
        showTab(profile, "Pre-Rolls");
        addItem(home, profile, "House Pre-Roll", "1");
        ReservationTest.addDeal(profile, "First visit: 20% off your order");
        // The badge counts the deal as a line too: two items plus one deal make 3.
        AppHost.waitFor(() -> "3".contentEquals(((TextView) profile.getView().findViewById(R.id.numberReservation)).getText()));
        // Back from the item screen, the deals are not said to be missing beside them.
        assertFalse(AppHost.texts(profile.getView()).contains("This dispensary has no deals right now."));
        View order = viewReservation(home, profile);

        // After the changes the lines are 1 at 12.0 and 3 at 9.0, so the estimate waits for 12 +
        // 27 = $39.00.
        choose(order, "Blue Dream", "1g");
        choose(order, "House Pre-Roll", "3");
        AppHost.waitFor(() -> "$39.00".contentEquals(((TextView) order.findViewById(R.id.tvEstimated)).getText()));
        assertEquals("[1011 x1 at 12.0, 106 x3 at 9.0]", lines(serverCart()));
        // This pause lets the deals list bind before one of its rows is looked up.
        AppHost.run(200);

        // The deal is removed first, and the wait for its section to hide comes before the item
        // edit, so the two server updates do not overlap.
        row(order.findViewById(R.id.recyclerViewDeals), "First visit: 20% off your order").findViewById(R.id.tvRemoveDeal).performClick();
        AppHost.waitFor(() -> !order.findViewById(R.id.deals_layout).isShown());
        // Remove is one of the entries in the choice dialog, so choose also deletes a line.
        choose(order, "Blue Dream", "Remove");
        AppHost.waitFor(() -> lines(serverCart()).equals("[106 x3 at 9.0]"));
        assertEquals("[]", dealIds(serverCart()));
        assertFalse(AppHost.texts(order).contains("Blue Dream"));
        // Only 3 × 9.0 is left, which gives $27.00.
        assertEquals("$27.00", ((TextView) order.findViewById(R.id.tvEstimated)).getText().toString());
    }

    @Test
    public void removingTheOnlyLineLeavesTheReservationOnce() throws Exception {
        // Removing the only line (here a five-pack that another customer's reservation sold out
        // meanwhile, so the row shows its Remove) closes the order screen once, back to the dispensary.
        AppHost.signIn();
        // The first account puts one five-pack in its cart before the second account takes the
        // stock.
        putInCart(107, 1);
        // Registers a second account and stores its profile and token, so the API calls that
        // follow act as that account.
        ProfileResponse other = ApiClient.getService().register("other@greenlight.test", "Other Customer", AppHost.PASSWORD,
                "60602", null, "3125550199", "other-device", 1, AppHost.LAT, AppHost.LNG, null).execute().body();
        AppPreference.INSTANCE.setProfile(other.getProfile());
        AppPreference.INSTANCE.setAccessToken(other.getProfile().getAccessToken());
        putInCart(107, 6);
        // The reservation time is passed in epoch seconds.
        ApiClient.getService().requestReservation(System.currentTimeMillis() / 1000, "3125550199", 1, "").execute();

        final HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        View order = viewReservation(home, profile);
        row(order.findViewById(R.id.recyclerView), "Mini Pre-Roll 5-Pack").findViewById(R.id.tvRemove).performClick();
        // The server returns no cart once its last line is gone, so waiting for null marks the
        // removal as done.
        AppHost.waitFor(() -> serverCart() == null);
        // The extra pause gives a second close time to happen; the profile still being on top
        // shows the order screen was popped once and no further.
        AppHost.run(500);
        assertSame(profile, AppHost.top(home));
    }

    @Test
    public void guestIsSentToSignUpToFollowOrAdd() throws Exception {
        final HomeActivity home = AppHost.openHomeAsGuest();
        FeedProfileTest.waitForFeed(home);
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");

        // A guest who taps Follow is sent to sign-up, and back leads to the profile again.
        AppHost.click(profile.getView(), "Follow");
        assertTrue(AppHost.top(home) instanceof RegisterFragment);
        home.onBackPressed();
        AppHost.waitFor(() -> AppHost.top(home) instanceof FeedProfileFragment);
        RecyclerView menu = page(profile.getView().findViewById(R.id.viewPager));
        // Tapping a product's add icon as a guest also opens sign-up instead of the item screen.
        row(menu, "Blue Dream").findViewById(R.id.iconAdd).performClick();
        assertTrue(AppHost.top(home) instanceof RegisterFragment);
    }

    @Test
    public void anItemFromAnotherDispensaryAsksToStartANewReservation() throws Exception {
        final HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        addItem(home, profile, "Blue Dream", "1g");
        home.onBackPressed();
        // Waits until the first profile has left the top, so the next profile opens from the home
        // screen.
        AppHost.waitFor(() -> !(AppHost.top(home) instanceof FeedProfileFragment));
        profile = openProfile(home, "River North Remedies");
        // Its deals are looked at first, while the cart is still GreenLight Loop's.
        AppHost.click(profile.getView(), "Deals");
        AppHost.run(200);
        AppHost.click(profile.getView(), "Menu");
        AppHost.run(200);
        RecyclerView menu = page(profile.getView().findViewById(R.id.viewPager));

        row(menu, "Wedding Cake").findViewById(R.id.iconAdd).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("Start a New Reservation?",
                "Your reservation already has items from GreenLight Loop. Start a new reservation to add items from River North Remedies?")));
        // Cancel keeps the user on the profile, and the second tap below must bring the same
        // dialog up again.
        tap(dialog().getWindow().getDecorView(), "cancel");
        assertTrue(AppHost.top(home) instanceof FeedProfileFragment);

        row(menu, "Wedding Cake").findViewById(R.id.iconAdd).performClick();
        // Continue goes on to the item screen for the new dispensary.
        tap(dialog().getWindow().getDecorView(), "continue");
        AppHost.run(200);
        View item = AppHost.top(home).getView();
        tap(item, "3.5g");
        item.findViewById(R.id.btAdd).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof FeedProfileFragment);
        Cart cart = serverCart();
        // The cart now belongs to dispensary 2 and holds only the new line; the earlier line is
        // gone.
        assertEquals(2, cart.getDispensary().getDispId());
        assertEquals("[2012 x1 at 55.0]", lines(cart));
        // A deal of the same page now goes into the new reservation without asking again.
        ReservationTest.addDeal(profile, "New patients: free gram with first order");
        // No dialog appears because the cart already belongs to this dispensary.
        assertNull(dialog());
        AppHost.waitFor(() -> dealIds(serverCart()).equals("[211]"));
    }

    @Test
    public void soldOutProductsAndChoicesCannotBeReserved() throws Exception {
        // Another reservation takes the last five-packs first.
        AppHost.signIn();
        // Six five-packs reserved by this account use up the stock the later screens show as sold
        // out.
        putInCart(107, 6);
        ApiClient.getService().requestReservation(System.currentTimeMillis() / 1000, "3125550142", 1, "").execute();

        final HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        showTab(profile, "Pre-Rolls");
        View soldOut = row(page(profile.getView().findViewById(R.id.viewPager)), "Mini Pre-Roll 5-Pack");
        // The sold-out row shows its marker, but its add icon still opens the item screen, which
        // shows the sold-out layout.
        assertTrue(soldOut.findViewById(R.id.markOutStock).isShown());
        soldOut.findViewById(R.id.iconAdd).performClick();
        AppHost.run(200);
        assertTrue(AppHost.top(home).getView().findViewById(R.id.layoutSoldOut).isShown());
        home.onBackPressed();
        AppHost.waitFor(() -> AppHost.top(home) instanceof FeedProfileFragment);

        // The 7g of Blue Dream is sold out: it can't be ticked, and the order screen refuses it.
        showTab(profile, "Flower");
        row(page(profile.getView().findViewById(R.id.viewPager)), "Blue Dream").findViewById(R.id.iconAdd).performClick();
        AppHost.run(200);
        View item = AppHost.top(home).getView();
        tap(item, "7g");
        assertEquals("Add to Reservation", ((TextView) item.findViewById(R.id.btAdd)).getText().toString());
        tap(item, "1g");
        item.findViewById(R.id.btAdd).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof FeedProfileFragment);
        View order = viewReservation(home, profile);
        choose(order, "Blue Dream", "7g");
        // Switching the cart line to the sold-out choice is refused with an alert, and the server
        // line stays at 1 at 12.0.
        assertEquals("Product is out of stock, please choose another product", AppHost.alertMessage());
        assertEquals("[1011 x1 at 12.0]", lines(serverCart()));
    }

    @Test
    public void aRewardNeedsItsPointsAndReplacesTheOneInTheCart() throws Exception {
        HomeActivity home = home();
        final FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        AppHost.click(profile.getView(), "Rewards");
        AppHost.run(200);
        // Opening the Rewards tab shows the explanation dialog, which has to be dismissed before
        // any reward can be tapped.
        dismissDialog();

        // The eighth costs more than the 150 points available, so the confirmation ends in the
        // not-enough dialog and no cart is created.
        redeem(profile, "Free eighth");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("Not Enough Points",
                "We apologize but you do not have enough points to redeem this reward. Please select another reward.")));
        tap(dialog().getWindow().getDecorView(), "ok");
        assertNull(serverCart());

        redeem(profile, "Free pre-roll");
        AppHost.waitFor(() -> "100".contentEquals(((TextView) profile.getView().findViewById(R.id.tvPoint)).getText()));
        // Redeeming a second reward asks to replace the first. With Yes, the pre-roll's 50 points
        // come back and the 100-point discount is spent: 150 − 100 = 50.
        redeem(profile, "$10 off");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Add New Reward?"));
        tap(dialog().getWindow().getDecorView(), "Yes");
        AppHost.waitFor(() -> "50".contentEquals(((TextView) profile.getView().findViewById(R.id.tvPoint)).getText()));
        assertEquals("[122]", rewardIds(serverCart()));
        // Yes redeems the reward asked about, on a later replacement too.
        redeem(profile, "Free pre-roll");
        tap(dialog().getWindow().getDecorView(), "Yes");
        // Going back to the pre-roll returns the 100 and spends 50, which leaves 100.
        AppHost.waitFor(() -> "100".contentEquals(((TextView) profile.getView().findViewById(R.id.tvPoint)).getText()));
        assertEquals("[121]", rewardIds(serverCart()));
    }

    @Test
    public void aRewardCostingAllThePointsLeftCanBeRedeemed() throws Exception {
        // A reservation with the free pre-roll took 50 of the 150 points, so 100 are left.
        AppHost.signIn();
        putInCart(106, 1);
        ApiClient.getService().addReward(121).execute();
        ApiClient.getService().requestReservation(System.currentTimeMillis() / 1000, "3125550142", 1, "").execute();

        HomeActivity home = home();
        final FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        AppHost.click(profile.getView(), "Rewards");
        AppHost.run(200);
        dismissDialog();
        redeem(profile, "$10 off");
        // A cost equal to the balance is allowed: 100 points redeem the 100-point reward with no
        // warning dialog, and the balance drops to 0.
        assertNull(dialog());
        AppHost.waitFor(() -> "0".contentEquals(((TextView) profile.getView().findViewById(R.id.tvPoint)).getText()));
        assertEquals("[122]", rewardIds(serverCart()));
    }

    @Test
    public void onlyDealsActiveTodayAreOffered() throws Exception {
        // GreenLight Loop's "Weekend edibles" runs on Saturday and Sunday, West Loop Wellness's only
        // deal from Tuesday to Thursday, so one of them is not active today. The backend's day is
        // the dispensaries' (Chicago, at its raw offset).
        DayOfWeek today = LocalDate.now(ZoneOffset.ofTotalSeconds(
                TimeZone.getTimeZone("America/Chicago").getRawOffset() / 1000)).getDayOfWeek();
        boolean weekend = today == DayOfWeek.SATURDAY || today == DayOfWeek.SUNDAY;
        HomeActivity home = home();
        // At weekends the test checks the dispensary whose deal runs midweek, and on weekdays the
        // one whose deal runs at weekends, so the inactive deal is always on the page opened.
        FeedProfileFragment profile = openProfile(home, weekend ? "West Loop Wellness" : "GreenLight Loop");
        AppHost.click(profile.getView(), "Deals");
        AppHost.run(200);
        // Only the weekday page has the Daily tab that holds the expected deal.
        if (!weekend) showTab(profile.getView().findViewById(R.id.tabLayoutDeal), (ViewPager) profile.getView().findViewById(R.id.viewPagerDeal), "Daily");

        List<String> deals = AppHost.texts(profile.getView());
        assertFalse(deals.toString(), deals.contains(weekend ? "Value eighths at $30" : "Weekend edibles 15% off"));
        assertTrue(deals.toString(), deals.contains(weekend ? "This dispensary has no deals right now." : "Pre-roll happy hour: buy 2 get 1"));
    }

    @Test
    public void confirmOrderChecksThePhoneAndNeedsAnItem() throws Exception {
        HomeActivity home = home();
        FeedProfileFragment profile = openProfile(home, "GreenLight Loop");
        ReservationTest.addDeal(profile, "First visit: 20% off your order");
        AppHost.waitFor(() -> profile.getView().findViewById(R.id.btView).isShown());
        View order = viewReservation(home, profile);

        EditText phone = order.findViewById(R.id.etPhoneNumber);
        phone.requestFocus();
        // A seven-digit number shows the invalid note, and an eleven-digit one with the leading 1
        // clears it.
        phone.setText("555-1234");
        assertTrue(order.findViewById(R.id.tvInvalid).isShown());
        phone.setText("1 312 555 0142");
        assertFalse(order.findViewById(R.id.tvInvalid).isShown());

        // A deal alone is not a reservation.
        order.findViewById(R.id.tvRequest).performClick();
        // Submitting with only a deal opens a dialog instead of a reservation, and the order
        // screen stays on top.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Please add an item to submit\nyour reservation."));
        assertTrue(AppHost.top(home) instanceof OrderFragment);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Taps the product's "+", ticks the choice on the item screen and adds it.
     */
    public static void addItem(final HomeActivity home, FeedProfileFragment profile, String product, String choice) throws Exception {
        // page returns the currently shown page of the menu pager, so the product must be on the
        // tab already selected.
        row(page(profile.getView().findViewById(R.id.viewPager)), product).findViewById(R.id.iconAdd).performClick();
        AppHost.run(200);
        View item = AppHost.top(home).getView();
        tap(item, choice);
        item.findViewById(R.id.btAdd).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof FeedProfileFragment);
        // The second pause lets the profile refresh its badge and its View Reservation button
        // after returning.
        AppHost.run(200);
    }

    /**
     * Menu tabs use the profile's main tab layout and pager.
     */
    static void showTab(FeedProfileFragment profile, String category) throws Exception {
        showTab(profile.getView().findViewById(R.id.tabLayout), (ViewPager) profile.getView().findViewById(R.id.viewPager), category);
    }

    /**
     * Taps the tab and lets the pager scroll to its page. The pager scrolls as it draws, which the
     * host does not do by itself, so its scroll step is run for each frame here.
     */
    static void showTab(View tabs, final ViewPager pager, String tab) throws Exception {
        tap(tabs, tab);
        // Starting from MIN_VALUE means the first poll can never count as settled, because no real
        // scroll position equals it.
        final int[] last = {Integer.MIN_VALUE};
        AppHost.waitFor(() -> {
            // Each call advances the pager's scroller by one step, which drawing would normally
            // do.
            pager.computeScroll();
            // The pager counts as settled when two polls in a row see the same scroll offset and a
            // page can be found.
            boolean settled = pager.getScrollX() == last[0] && page(pager) != null;
            last[0] = pager.getScrollX();
            return settled;
        });
        AppHost.run(100);
    }

    /**
     * Taps "View Reservation" and closes the pickup-time picker the order screen opens first.
     */
    public static View viewReservation(final HomeActivity home, FeedProfileFragment profile) throws Exception {
        profile.getView().findViewById(R.id.btView).performClick();
        // The order screen is pushed on top, and the pickup-time dialog it opens has to be
        // dismissed before its views can be used.
        AppHost.waitFor(() -> AppHost.top(home) instanceof OrderFragment);
        AppHost.run(200);
        dismissDialog();
        return AppHost.top(home).getView();
    }

    /**
     * Taps the cart line's choice and picks another one in the dialog.
     */
    static void choose(View order, String product, String choice) throws Exception {
        // Waits for the cart list to bind before its rows are looked up by product text.
        AppHost.run(200);
        RecyclerView items = order.findViewById(R.id.recyclerView);
        row(items, product).findViewById(R.id.layoutChoose).performClick();
        AppHost.run(100);
        // The new choice is found by its text in the dialog's views.
        tap(dialog().getWindow().getDecorView(), choice);
        // The longer pause covers the cart update that the choice sets off.
        AppHost.run(500);
    }

    /**
     * Walks the nested lists of reward tiers and their rewards, and only children already laid out
     * are searched, so a reward that is not on screen leads to the AssertionError.
     */
    static void redeem(FeedProfileFragment profile, String reward) throws Exception {
        RecyclerView tiers = profile.getView().findViewById(R.id.rvItemRewards);
        for (int i = 0; i < tiers.getChildCount(); i++) {
            RecyclerView products = tiers.getChildAt(i).findViewById(R.id.rvReward);
            for (int j = 0; j < products.getChildCount(); j++) {
                if (AppHost.texts(products.getChildAt(j)).contains(reward)) {
                    // Redeem on the row opens a confirmation dialog, and that dialog's own Redeem
                    // button sends the request. A not-enough or replace dialog may then follow,
                    // for the caller to handle.
                    products.getChildAt(j).findViewById(R.id.tvRedeem).performClick();
                    AppHost.run(100);
                    dialog().findViewById(R.id.tvRedeem).performClick();
                    AppHost.run(300);
                    return;
                }
            }
        }
        throw new AssertionError("no reward " + reward + " in " + AppHost.texts(tiers));
    }

    /**
     * Puts the quantity of the product in the signed-in account's cart through the app's client.
     */
    static void putInCart(int product, int qty) throws Exception {
        Product_ids ids = new Product_ids();
        // Sends one product and quantity with an empty removed list, so nothing is taken out of
        // the cart.
        ids.setProduct_ids(new ArrayList<>(Arrays.asList(new ObjectProduct(product, qty))));
        ids.setRemoved_ids(new ArrayList<Integer>());
        ApiClient.getService().addToCartv2(ids).execute();
    }

    static Cart serverCart() throws Exception {
        // Expects a response body. getCart returns null when the account has no cart, and callers
        // rely on this to detect an empty cart.
        return ApiClient.getService().getCart().execute().body().getCart();
    }

    static String lines(Cart cart) {
        List<String> lines = new ArrayList<>();
        for (ItemInCart item : cart.getItems())
            lines.add(item.getProductId() + " x" + Math.round(item.getQty()) + " at " + item.getPrice());
        return lines.toString();
    }

    static String dealIds(Cart cart) {
        List<String> ids = new ArrayList<>();
        // A null cart yields "[]", so callers can wait on this while the cart is being replaced.
        if (cart != null) for (Deal deal : cart.getDeals()) ids.add(deal.getDeal_id());
        return ids.toString();
    }

    static String rewardIds(Cart cart) {
        List<String> ids = new ArrayList<>();
        // Unlike dealIds, a null cart is not handled here, so it is only called while a cart
        // exists.
        for (ProductReward reward : cart.getReward_items()) ids.add(reward.getReward_id());
        return ids.toString();
    }
}
