/*
 * Drives the home screen through a signed-in session to check keyword search, covering results on
 * the item, dispensary and deal tabs, 12-row paging that restarts on a new key or a Find, and
 * blank input clearing the list. It also checks the filter screen's category, sort and price
 * choices. Each test starts with openSearch, types into the search field through type, and waits
 * for the adapters to reach expected counts. The expected filtered lists come from found, which
 * asks the same backend directly, so the screen is compared with the server's own answer instead
 * of fixed names.
 */
package com.dalravo.greenlight.fragments.feed;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalravo.greenlight.AppHost;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Product;
import com.dalravo.greenlight.utils.StringUtil;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalravo.greenlight.fragments.feed.FeedFragmentTest.alertTexts;
import static com.dalravo.greenlight.fragments.feed.FeedFragmentTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Keyword search from the feed's search bar, its paging, and the filter screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The session rule supplies the backend for each test; the blank-text test stops it through
     * session.backend to reach the error path.
     */
    @Rule
    public final AppHost.Session session = new AppHost.Session();

    /**
     * Signs in, opens home and taps the search bar by its hint text. The assertion makes every
     * test start with SearchResultFragment on top, so later lookups of views by id land on the
     * search screen.
     */
    private HomeActivity openSearch() throws Exception {
        AppHost.signIn();
        HomeActivity home = AppHost.openHome();
        AppHost.click(home.findViewById(R.id.rootView), "Search for dispensaries, items and deals");
        AppHost.run(300);
        assertTrue(AppHost.top(home) instanceof SearchResultFragment);
        return home;
    }

    /**
     * The tests rely on this text change alone to start or clear a search, with no submit step.
     */
    private static void type(HomeActivity home, String text) {
        ((EditText) AppHost.top(home).getView().findViewById(R.id.etSearchAddress)).setText(text);
    }

    /** The list shows the first rows of expected, in order (the screen has room for a few). */
    private static void assertShown(List<String> expected, List<String> shown) {
        // An empty shown list would make subList(0, 0) match anything, so it is refused first.
        assertFalse(shown.isEmpty());
        // If more rows are shown than expected, subList throws and the test fails. For example, 19
        // expected names with 5 rows on screen compares only the first 5.
        assertEquals(expected.subList(0, shown.size()), shown);
    }

    @Test
    public void searchFindsItemsDealsAndDispensariesByKeyAndPages() throws Exception {
        HomeActivity home = openSearch();
        final RecyclerView items = home.findViewById(R.id.recyclerViewItem);

        // The key "blue" gives 3 items and 2 dispensaries but no deals, so the deal tab must show
        // its empty layout and "no data" instead of rows.
        type(home, "blue");
        AppHost.waitFor(() -> items.getChildCount() > 0); // the rows are laid out
        assertEquals(3, items.getAdapter().getItemCount());
        // Only rows on screen are compared, so the expected names must follow the adapter order
        // from the top.
        assertShown(Arrays.asList("Blue Dream", "Blue Dream Cartridge", "Blue Dream Reserve"), rowTexts(items, R.id.tvItemName));
        home.findViewById(R.id.tabDispensary).performClick();
        AppHost.run(100);
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recyclerViewDispensary)).getAdapter().getItemCount());
        assertShown(Arrays.asList("GreenLight Loop", "River North Remedies"),
                rowTexts(home.findViewById(R.id.recyclerViewDispensary), R.id.tvDispensaryName));
        home.findViewById(R.id.tabDeal).performClick();
        AppHost.run(100);
        assertTrue(home.findViewById(R.id.emptyLayout).isShown());
        assertTrue(AppHost.visibleTexts(home).contains("no data"));

        // A wider key fills more than a page (12 a page): scrolling to the end loads the next one.
        home.findViewById(R.id.tabItem).performClick();
        // The key "e" matches 19 items. The first page holds 12, one scroll to the end fetches the
        // other 7 (12 + 7 = 19), and a second scroll must add nothing because the last page was
        // short.
        type(home, "e");
        AppHost.waitFor(() -> items.getAdapter().getItemCount() == 12 && items.getChildCount() > 0);
        items.scrollBy(0, 10000);
        AppHost.waitFor(() -> items.getAdapter().getItemCount() == 19);
        items.scrollBy(0, 10000);
        // A fixed wait, not waitFor, gives a would-be third page time to arrive, so a count still
        // at 19 shows paging stopped.
        AppHost.run(500);
        assertEquals(19, items.getAdapter().getItemCount());
        // Find in the filter starts the filtered results' paging afresh, though the key's had ended.
        home.findViewById(R.id.tvSortSearchBar).performClick();
        AppHost.run(300);
        // Find reloads from the first page: the count drops back to 12, and another scroll to the
        // end reaches 19 again even though paging for the plain key had ended.
        home.findViewById(R.id.tvFind).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof SearchResultFragment && items.getAdapter().getItemCount() == 12);
        AppHost.run(100);
        items.scrollBy(0, 10000);
        AppHost.waitFor(() -> items.getAdapter().getItemCount() == 19);
        items.scrollBy(0, 10000);
        AppHost.run(500);
        // A new key starts its paging afresh.
        type(home, "a");
        // The key "a" matches 16 items, so one scroll gives 12 + 4. Switching back to "e" must
        // reset to 12 instead of keeping the pages loaded for "a".
        AppHost.waitFor(() -> items.getAdapter().getItemCount() == 12 && items.getChildCount() > 0);
        items.scrollBy(0, 10000);
        AppHost.waitFor(() -> items.getAdapter().getItemCount() == 16);
        type(home, "e");
        AppHost.waitFor(() -> items.getAdapter().getItemCount() == 12 && items.getChildCount() > 0);

        // An item opens its dispensary's profile on the item's category.
        items.scrollToPosition(0);
        AppHost.run(100);
        assertEquals("Blue Dream Cartridge", rowTexts(items, R.id.tvItemName).get(1));
        // The category label is read before the tap so the profile's pager can be compared with it
        // afterwards.
        String label = rowTexts(items, R.id.tvItemCategory).get(1);
        items.getChildAt(1).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.top(home) instanceof FeedProfileFragment);
        // The profile shown belongs to the cartridge's dispensary, and its pager holds only the
        // tapped item's category.
        assertTrue(((TextView) home.findViewById(R.id.tvAddress)).getText().toString().startsWith("55 E Randolph St"));
        assertEquals(Arrays.asList(label), AppHost.texts(home.findViewById(R.id.viewPager)));
    }

    @Test
    public void blankTextSearchesNothingAndClearsTheResults() throws Exception {
        HomeActivity home = openSearch();
        RecyclerView items = home.findViewById(R.id.recyclerViewItem);
        // This hint is the idle prompt shown when there are no results; its presence marks a
        // cleared or never-started search.
        String hint = home.getString(R.string.you_can);

        // Blank text sends no search, so the filter (offered after a search) stays closed.
        type(home, "   ");
        AppHost.run(500);
        assertTrue(AppHost.visibleTexts(home).contains(hint));
        // With no prior search, tapping the filter button leaves the results fragment on top, so
        // the filter screen did not open.
        home.findViewById(R.id.tvSortSearchBar).performClick();
        AppHost.run(300);
        assertTrue(AppHost.top(home) instanceof SearchResultFragment);

        type(home, "blue");
        AppHost.waitFor(() -> items.getAdapter().getItemCount() == 3);
        // A lone space counts as blank: the adapter empties to 0 and the hint returns, instead of
        // the 3 "blue" results staying.
        type(home, " ");
        AppHost.run(300);
        assertEquals(0, items.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(home).contains(hint));

        // Without the backend, a search ends in an Error alert.
        session.backend.stop();
        // With the backend stopped, this key's request fails, and the screen must report it
        // through an alert containing "Error".
        type(home, "gelato");
        AppHost.waitFor(() -> alertTexts().contains("Error"));
    }

    @Test
    public void filterNarrowsAndSortsTheSearch() throws Exception {
        HomeActivity home = openSearch();
        final RecyclerView items = home.findViewById(R.id.recyclerViewItem);
        type(home, "e");
        AppHost.waitFor(() -> items.getChildCount() > 0); // the rows are laid out
        // These are the unfiltered rows for "e", kept so the test can show that the filter changed
        // what is listed.
        List<String> before = rowTexts(items, R.id.tvItemName);

        home.findViewById(R.id.tvSortSearchBar).performClick();
        AppHost.run(300);
        assertTrue(AppHost.top(home) instanceof SearchConfigureFragment);
        // Sort by price, high to low.
        home.findViewById(R.id.layoutSortSearch).performClick();
        AppHost.run(300);
        // The sort choices open in a dialog; the third row is checked by its label before it is
        // tapped.
        Dialog sort = ShadowDialog.getLatestDialog();
        RecyclerView sorts = sort.findViewById(R.id.recyclerViewSort);
        assertEquals("Price: High to Low", ((TextView) sorts.getChildAt(2).findViewById(R.id.tvAddress)).getText().toString());
        sorts.getChildAt(2).performClick();
        sort.findViewById(R.id.tvDone).performClick();
        // Every category starts picked; a tap on Flower leaves the other three.
        RecyclerView categories = home.findViewById(R.id.recyclerViewCategory);
        assertEquals("Flower", ((TextView) categories.getChildAt(0).findViewById(R.id.tvItemCategory)).getText().toString());
        // Categories start all selected, so deselecting Flower leaves 3.
        categories.getChildAt(0).performClick();
        assertEquals("3 Selected", ((TextView) home.findViewById(R.id.tvCategory)).getText().toString());

        home.findViewById(R.id.tvFind).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof SearchResultFragment);
        AppHost.run(500);
        // The expectation is the server's list for categories 2,3,4 (those left after Flower),
        // sort code 3 and lowest price 0. The adapter count must equal its full size, not just the
        // rows on screen.
        List<String> expected = found("2,3,4", 3, "0");
        List<String> after = rowTexts(items, R.id.tvItemName);
        assertEquals(expected.size(), items.getAdapter().getItemCount());
        assertShown(expected, after);
        assertNotEquals(before, after);
        for (String category : rowTexts(items, R.id.tvItemCategory)) {
            // The labels are checked by upper-case prefix, so no remaining row may be a Flower
            // item.
            assertFalse(category, category.startsWith("FLOWER"));
        }
        // The typed key survives the filter round trip.
        assertEquals("e", ((EditText) home.findViewById(R.id.etSearchAddress)).getText().toString());
    }

    @Test
    public void aReopenedFilterShowsAndSendsItsSavedPrice() throws Exception {
        HomeActivity home = openSearch();
        final RecyclerView items = home.findViewById(R.id.recyclerViewItem);
        type(home, "e");
        AppHost.waitFor(() -> items.getChildCount() > 0);
        home.findViewById(R.id.tvSortSearchBar).performClick();
        AppHost.run(300);
        // The lowest price is dragged to the middle of the bar.
        RangeSeekBar<Integer> price = home.findViewById(R.id.rangeBarPrince);
        long time = SystemClock.uptimeMillis();
        // A touch down at x 0 grabs the lower thumb, and lifting at half the bar's width moves it
        // there. The chosen minimum is then read back instead of computed.
        price.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        price.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, price.getWidth() / 2f, 0, 0));
        String from = String.valueOf(price.getSelectedMinValue());
        // The label reads "$min - $max" with max from the stored preference; for example, a min of
        // 40 and a stored max of 100 give "$40 - $100".
        String range = "$" + from + " - $" + AppPreference.INSTANCE.getMaxPrice();
        assertEquals(range, ((TextView) home.findViewById(R.id.tvPriceRange)).getText().toString());
        home.findViewById(R.id.tvFind).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof SearchResultFragment);

        home.findViewById(R.id.tvSortSearchBar).performClick();
        AppHost.run(300);
        // Reopening the filter must show the same range, which proves the minimum was saved, and
        // the next Find must still send it.
        assertEquals(range, ((TextView) home.findViewById(R.id.tvPriceRange)).getText().toString());
        home.findViewById(R.id.tvFind).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof SearchResultFragment);
        AppHost.run(500);
        // The expectation uses all four categories, sort code 1 and the dragged minimum as the
        // lowest price.
        List<String> expected = found("1,2,3,4", 1, from);
        assertEquals(expected.size(), items.getAdapter().getItemCount());
        assertShown(expected, rowTexts(items, R.id.tvItemName));

        // Reset puts the price back at its full range, and Find then sends no price filter.
        home.findViewById(R.id.tvSortSearchBar).performClick();
        AppHost.run(300);
        // Reset is found by its visible text on the filter fragment's view.
        AppHost.click(AppHost.top(home).getView(), "Reset");
        assertEquals("$0 - $" + AppPreference.INSTANCE.getMaxPrice(), ((TextView) home.findViewById(R.id.tvPriceRange)).getText().toString());
        home.findViewById(R.id.tvFind).performClick();
        AppHost.waitFor(() -> AppHost.top(home) instanceof SearchResultFragment);
        AppHost.run(500);
        List<String> all = found("1,2,3,4", 1, "0");
        // The unfiltered list must differ from the price-filtered one, or the check that Reset
        // dropped the price filter would prove nothing.
        assertNotEquals(expected, all);
        assertEquals(all.size(), items.getAdapter().getItemCount());
        assertShown(all, rowTexts(items, R.id.tvItemName));
    }

    /** The items the server finds for "e" in the given categories, sort and lowest price. */
    private static List<String> found(String catIds, int sortBy, String fromPrice) throws Exception {
        List<String> names = new ArrayList<>();
        // Calls the backend synchronously with the key "e", a 0 to 50 mile radius converted to
        // meters, the stored last location and the stored maximum price. A missing body makes
        // getItems throw, which fails the test.
        for (Product p : ApiClient.getService().getDispensaryFilter("e", StringUtil.convertMileToMeters("0"), StringUtil.convertMileToMeters("50"),
                AppPreference.INSTANCE.getLastLat(), AppPreference.INSTANCE.getLastLng(), catIds, 0, sortBy,
                fromPrice, String.valueOf(AppPreference.INSTANCE.getMaxPrice()), 0).execute().body().getItems()) {
            names.add(p.getProduct_name());
        }
        return names;
    }
}
