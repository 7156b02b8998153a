/*
 * Exercises the catalog screens under Robolectric: the categories tab and its refresh, the
 * all-ads, product-request and brand lists, paging, filtering, and keeping each list's replies
 * apart. Tests read ApolloService's result broadcasts by their extras, counting page numbers and
 * result sizes, and read the shown products by reflecting into ProductAdapter's products field.
 * Paging checks take a reply count before acting and wait for it to grow, then compare ids. shows
 * moves the main looper's clock during waits so RecyclerView lays out and binds the item views
 * that clickItem reads.
 */
package com.ralrivia.app.fennorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrivia.app.fennorix.adapters.ProductAdapter;
import com.ralrivia.app.fennorix.details.DetailsActivity;
import com.ralrivia.app.fennorix.details.FilterDialog;
import com.ralrivia.app.fennorix.models.Product;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.FontedBottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The categories tab, all ads, product requests and the product list rules. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Test
    public void categoriesRefreshAndAServiceShowsItsProductsNewestFirst() throws Exception {
        MainActivity main = AppHost.start();
        // Position 1 of the bottom bar opens the categories grid, expected to hold six services.
        AppHost.click(((FontedBottomBar) main.findViewById(R.id.bottom_navigation)).getViewAtPosition(1));
        RecyclerView grid = main.findViewById(R.id.categoryRecyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        RecyclerView.Adapter<?> before = grid.getAdapter();
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // peek leaves the intent queued, so the await below still runs it.
        assertEquals("refresh services",
                shadowOf(AppHost.app()).peekNextStartedService().getStringExtra("job type key"));
        // A refresh swaps in a new adapter, so a different adapter with the spinner stopped shows
        // the reply was handled.
        assertTrue(AppHost.await(() -> grid.getAdapter() != before && !swipe.isRefreshing()));
        assertEquals(6, grid.getAdapter().getItemCount());

        RecyclerView list = openService(main, grid, "Oils");
        // Every product shown belongs to service 4, the id behind Oils here.
        for (Product product : shown(list)) assertEquals(4, product.getServiceId());
        // idsAmong keeps list order, so the four ids must appear newest first.
        assertEquals(Arrays.asList(22L, 16L, 10L, 4L), idsAmong(list, 4, 10, 16, 22));
    }

    @Test
    public void allAdsPageOnScrollAndFilterShowsMatches() {
        MainActivity main = AppHost.start();
        Activity details = openDrawerItem(main, R.id.nav_ads);
        // tapped before the filter criteria have come, the filter waits for them
        shadowOf(details).clickMenuItem(R.id.action_filter);
        assertFalse(ShadowDialog.getLatestDialog() instanceof FilterDialog);
        RecyclerView list = details.findViewById(R.id.productRecyclerView);
        List<Long> first = loadFirstTwoPages(list, 0);
        // The first 24 ids of all ads strictly increase.
        for (int i = 1; i < 24; i++) assertTrue(first.get(i) > first.get(i - 1));

        // More than one countries reply means this screen's own request has come back, on top of
        // the one from app start.
        assertTrue(AppHost.await(() -> AppHost.replies("get countries") > 1));
        shadowOf(details).clickMenuItem(R.id.action_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FilterDialog);
        Spinner services = dialog.findViewById(R.id.serviceSpinner);
        Spinner countries = dialog.findViewById(R.id.countrySpinner);
        Spinner brands = dialog.findViewById(R.id.brandSpinner);
        assertEquals(7, services.getCount());
        assertEquals(4, countries.getCount());
        assertEquals(5, brands.getCount());
        assertEquals("Kia", brands.getItemAtPosition(4));
        // Picks the second country and the fifth brand; every result must match both.
        countries.setSelection(1);
        brands.setSelection(4);
        AppHost.click(dialog.findViewById(R.id.submitButton));
        // Waiting for a non-empty list keeps the loop below from passing on an empty list.
        assertTrue(AppHost.await(() -> AppHost.replies("Search products") > 0 && !shown(list).isEmpty()));
        for (Product product : shown(list)) {
            assertEquals("Kia", product.getBrandName());
            assertEquals("Egypt", product.getCountry());
        }
    }

    @Test
    public void aReloadFromTheFilterReplacesTheListAndPagingStartsOver() {
        MainActivity main = AppHost.start();
        Activity details = openDrawerItem(main, R.id.nav_ads);
        RecyclerView list = details.findViewById(R.id.productRecyclerView);
        List<Long> first = loadFirstTwoPages(list, 0);
        // Per-page reply counts taken before the reload, so later waits accept only new replies.
        int pageOnes = pageReplies(1);
        int pageTwos = pageReplies(2);

        assertTrue(AppHost.await(() -> AppHost.replies("get countries") > 1));
        shadowOf(details).clickMenuItem(R.id.action_filter);
        // Submitted with every spinner unchanged; the page that comes back must equal the old
        // first page.
        AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.submitButton));
        assertTrue(AppHost.await(() -> pageReplies(1) > pageOnes));
        // Exactly 24 items: the reload replaced the list instead of appending to it.
        assertEquals(first.subList(0, 24), ids(list));

        // Passing the old page-2 count makes the helper wait for a new page-2 reply, so paging
        // restarts from page 2 after the reload.
        assertEquals(first, loadFirstTwoPages(list, pageTwos));
    }

    @Test
    public void productRequestsFromTheDrawer() {
        MainActivity main = AppHost.start();
        Activity details = openDrawerItem(main, R.id.nav_requests);
        assertEquals(details.getString(R.string.product_requests),
                ((TextView) details.findViewById(R.id.titleToolbar)).getText().toString());
        RecyclerView list = details.findViewById(R.id.productRecyclerView);
        assertTrue(AppHost.await(() -> list.getAdapter() != null));
        // Among ids 28 to 30, newest first.
        assertEquals(Arrays.asList(30L, 29L, 28L), idsAmong(list, 28, 29, 30));
    }

    @Test
    public void eachProductListTakesOnlyItsOwnReply() {
        // Signed in so that the profile tab's favorites list has a user to load.
        MainActivity main = AppHost.signIn(AppHost.start(), "user@fennorix.test", "secret123");
        FontedBottomBar bar = main.findViewById(R.id.bottom_navigation);
        AppHost.click(bar.getViewAtPosition(1));
        RecyclerView grid = main.findViewById(R.id.categoryRecyclerView);
        assertTrue(shows(() -> grid.getAdapter().getItemCount() == 6));
        RecyclerView oils = openService(main, grid, "Oils");
        RecyclerView.Adapter<?> oilsAdapter = oils.getAdapter();
        // Four product lists, each opened in its own activity, stay alive while the replies that
        // follow arrive.
        RecyclerView tools = openService(main, grid, "Tools");
        RecyclerView toyota = openBrand(main, "Toyota");
        RecyclerView nissan = openBrand(main, "Nissan");

        AppHost.click(bar.getViewAtPosition(4));
        AppHost.click(main.findViewById(R.id.favorite));
        RecyclerView favorites = AppHost.openNext().findViewById(R.id.productRecyclerView);
        // The favorites reply comes last; a list that took any reply it received would show
        // foreign products below.
        assertTrue(AppHost.await(() -> AppHost.replies("FAVO USER ID") > 0 && favorites.getAdapter() != null));

        // The first list still has its original adapter, so no later reply replaced it.
        assertSame(oilsAdapter, oils.getAdapter());
        for (Product product : shown(oils)) assertEquals(4, product.getServiceId());
        for (Product product : shown(tools)) assertEquals(5, product.getServiceId());
        for (Product product : shown(toyota)) assertEquals("Toyota", product.getBrandName());
        for (Product product : shown(nissan)) assertEquals("Nissan", product.getBrandName());
        // Non-empty lists, so the loops above really checked products.
        assertFalse(shown(tools).isEmpty() || shown(toyota).isEmpty() || shown(nissan).isEmpty());
    }

    /** Waits for page 1 (24), scrolls to its end and waits for page 2 appended; returns all ids. */
    private static List<Long> loadFirstTwoPages(RecyclerView list, int pageTwos) {
        assertTrue(AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 24));
        List<Long> first = ids(list);
        // Scrolling to the last of the 24 items is what requests page 2.
        list.scrollToPosition(23);
        // pageTwos is the page-2 reply count before this call, so an older reply does not end the
        // wait.
        assertTrue(AppHost.await(() -> pageReplies(2) > pageTwos));
        // A broadcast is recorded before its receiver runs, so this pause lets page 2 be appended.
        AppHost.settle(200);
        List<Long> all = ids(list);
        assertTrue(all.size() > 24);
        // The list grows by exactly the size of the latest page-2 reply.
        assertEquals(24 + pageSize(2), all.size());
        assertEquals(first, all.subList(0, 24));
        return all;
    }

    private static RecyclerView openService(MainActivity main, RecyclerView grid, String name) {
        clickItem(grid, R.id.categoryNameView, name);
        Activity details = AppHost.openNext();
        assertTrue(details instanceof DetailsActivity);
        assertEquals(name, ((TextView) details.findViewById(R.id.titleToolbar)).getText().toString());
        RecyclerView list = details.findViewById(R.id.productRecyclerView);
        assertTrue(AppHost.await(() -> list.getAdapter() != null));
        return list;
    }

    private static RecyclerView openBrand(MainActivity main, String name) {
        Activity details = openDrawerItem(main, R.id.nav_brands);
        RecyclerView brands = details.findViewById(R.id.brandsRecyclerView);
        assertTrue(shows(() -> brands.getAdapter() != null));
        clickItem(brands, R.id.brandNameView, name);
        RecyclerView list = details.findViewById(R.id.productRecyclerView);
        assertTrue(AppHost.await(() -> list.getAdapter() != null));
        return list;
    }

    /** Scrolls the list to each item in turn and clicks the one showing the name. */
    private static void clickItem(RecyclerView list, int nameId, String name) {
        // Off-screen items have no view holder, so each position is scrolled to and laid out
        // before its name is read; with no match nothing is clicked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            list.scrollToPosition(position);
            assertTrue(shows(() -> list.findViewHolderForAdapterPosition(position) != null));
            View card = list.findViewHolderForAdapterPosition(position).itemView;
            if (name.equals(((TextView) card.findViewById(nameId)).getText().toString())) {
                AppHost.click(card);
                return;
            }
        }
    }

    private static Activity openDrawerItem(MainActivity main, int id) {
        // The drawer item is handed straight to the activity's listener, without opening the
        // drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        return AppHost.openNext();
    }

    /** Waits for the condition, letting the screen lay out (its frames run as the clock moves). */
    private static boolean shows(BooleanSupplier condition) {
        return AppHost.await(() -> {
            // Plain idle does not move time; advancing 50 ms lets layout and frame callbacks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static int pageReplies(int page) {
        int count = 0;
        for (Intent intent : broadcasts()) {
            // Replies carry their page number in the page id extra; -1 stands for replies with
            // none.
            if (intent.getIntExtra("page id", -1) == page) count++;
        }
        return count;
    }

    private static int pageSize(int page) {
        // Stays -1 when no reply for that page has come; with several, the last one wins.
        int size = -1;
        for (Intent intent : broadcasts()) {
            if (intent.getIntExtra("page id", -1) == page) {
                size = ((List<?>) intent.getSerializableExtra("result_key")).size();
            }
        }
        return size;
    }

    /** The replies so far; a copy, as replies keep arriving from the service's threads. */
    private static List<Intent> broadcasts() {
        List<Intent> all = new ArrayList<>(shadowOf(AppHost.app()).getBroadcastIntents());
        // Keeps only ApolloService results, and drops null entries.
        all.removeIf(intent -> intent == null || !ApolloService.SEND_RESULT_ACTION.equals(intent.getAction()));
        return all;
    }

    private static List<Long> ids(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        // The adapter's item id is taken as the product id.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) ids.add(list.getAdapter().getItemId(i));
        return ids;
    }

    private static List<Long> idsAmong(RecyclerView list, long... wanted) {
        List<Long> ids = new ArrayList<>();
        for (long id : ids(list)) {
            // Result order follows the list, not the wanted array.
            for (long w : wanted) if (id == w) ids.add(id);
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static List<Product> shown(RecyclerView list) {
        try {
            Field products = ProductAdapter.class.getDeclaredField("products");
            products.setAccessible(true);
            // A list with no adapter reads as empty; an adapter that is not a ProductAdapter makes
            // the field read throw.
            return list.getAdapter() == null ? new ArrayList<>() : (List<Product>) products.get(list.getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
