/*
 * Robolectric tests that drive the app through the AppHost helpers: launching from the launcher,
 * the splash and walkthrough hand-off, bottom tabs, drawer items, the back key and the offline
 * snackbar. Started activities are read back one at a time with AppHost.nextStarted, and started
 * services are read by draining Robolectric's started-service queue. Time only moves when a test
 * idles the main looper, so each check after an animation or delayed step is preceded by settle or
 * idle. The first test selects the server with AppHost.useServer before anything runs, then
 * launches the splash twice in the same test.
 */
package com.ralrivia.app.fennorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.ralrivia.app.fennorix.details.DetailsActivity;
import com.ralrivia.app.fennorix.details.nav.AboutActivity;
import com.ralrivia.app.fennorix.howtouse.HowToUseActivity;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.FontedBottomBar;
import com.ralrivia.app.fennorix.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The splash, the walkthrough and the main screen: tabs, drawer, back, offline. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndMainTest {

    /**
     * Reply tags whose counts are summed while waiting for the splash; runSplash compares that sum
     * against its argument.
     */
    private static final String[] SIX = {"shop_key", "get services", "get brands", "get countries", "get years",
            "get_all_cities"};

    @Test
    public void firstRunPassesWalkthroughThenSecondRunGoesStraightToMain() {
        AppHost.useServer();
        // The first launch waits for a sum of 6 replies before checking where the splash goes.
        Intent first = runSplash(6);
        assertEquals(WalkthroughActivity.class.getName(), first.getComponent().getClassName());
        assertSixResults(first);

        Activity walkthrough = AppHost.open(first);
        AppHost.click(walkthrough.findViewById(R.id.startButton));
        Intent main = AppHost.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertSixResults(main);
        assertTrue(walkthrough.isFinishing());
        // Passing the walkthrough must clear the first-run flag, which is why the second launch
        // below skips it.
        assertFalse(Utils.isFirstTime(AppHost.app()));

        // The second launch waits until the summed counts reach 12, six more than the first launch
        // waited for.
        Intent second = runSplash(12);
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        assertSixResults(second);
    }

    @Test
    public void tabsSwitchPageAndTitleAndDrawerItemsOpenTheirScreens() {
        MainActivity main = AppHost.start();
        FontedBottomBar bar = main.findViewById(R.id.bottom_navigation);
        ViewPager pager = main.findViewById(R.id.fragmentContainer);
        TextView title = main.findViewById(R.id.titleToolbar);
        int[] titles = {R.string.home_bottom, R.string.category_bottom, R.string.new_ad_bottom,
                R.string.search_bottom, R.string.profile_bottom};
        // Tab 0 comes last so every click changes the page from the previous tab, and the loop
        // ends back on the home page.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            AppHost.click(bar.getViewAtPosition(tab));
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(main.getString(titles[tab]), title.getText().toString());
        }

        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each row holds a drawer item id, the activity it must start, and a boolean extra that
        // must be true, or null when no extra is checked.
        Object[][] items = {{R.id.nav_brands, DetailsActivity.class, "brands_key"},
                {R.id.nav_ads, DetailsActivity.class, "all_ads_key"},
                {R.id.nav_requests, DetailsActivity.class, "product_requests"},
                {R.id.nav_manual, HowToUseActivity.class, null}, {R.id.nav_settings, SettingsActivity.class, null},
                {R.id.nav_gears, AboutActivity.class, null}, {R.id.nav_contact, ContactActivity.class, null}};
        for (Object[] item : items) {
            // The selection handler is called directly instead of tapping the drawer row.
            main.onNavigationItemSelected(nav.getMenu().findItem((Integer) item[0]));
            Intent started = AppHost.nextStarted();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            if (item[2] != null) assertTrue(started.getBooleanExtra((String) item[2], false));
            // A non-null resolve means the manifest declares the started activity, not only that
            // an intent was built.
            assertNotNull(main.getPackageManager().resolveActivity(started, 0));
        }

        // Moving to tab 3 first makes the home item prove it resets both the pager and the bar to
        // 0.
        AppHost.click(bar.getViewAtPosition(3));
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_main));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, bar.getCurrentItem());
        assertEquals(main.getString(R.string.home_bottom), title.getText().toString());
    }

    @Test
    public void backClosesDrawerThenReturnsHomeThenLeaves() {
        MainActivity main = AppHost.start();
        FontedBottomBar bar = main.findViewById(R.id.bottom_navigation);
        ViewPager pager = main.findViewById(R.id.fragmentContainer);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        AppHost.click(bar.getViewAtPosition(3));
        // Robolectric does not run the drawer's slide animation by itself, so settle drives it
        // before the open state is read.
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first back press only closes the drawer and leaves the page on tab 3.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(3, pager.getCurrentItem());

        main.onBackPressed();
        // Idling lets the switch back to the home page finish before the bar, pager and title are
        // read.
        idle();
        assertEquals(0, bar.getCurrentItem());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(main.getString(R.string.home_bottom),
                ((TextView) main.findViewById(R.id.titleToolbar)).getText().toString());
        assertFalse(main.isFinishing());

        // On the home page with the drawer closed, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineSnackbarRetryNotifiesListenersOnlyOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored later; it is cleared before start
        // so the app sees no connection from its first check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = AppHost.start();
        AppHost.runServices();
        assertEquals(main.getString(R.string.connectivity), AppHost.shownText(main, R.id.snackbar_text));
        assertEquals(main.getString(R.string.retry), AppHost.shownText(main, R.id.snackbar_action));

        AppHost.click(AppHost.shown(main, R.id.snackbar_action));
        // Retry while still offline shows the snackbar again, and no services job may start.
        assertEquals(main.getString(R.string.connectivity), AppHost.shownText(main, R.id.snackbar_text));
        // startedJobs drains the queue, so the next call sees only services started after this
        // point.
        assertFalse(startedJobs().contains(ApolloService.GET_SERVICES));

        shadowOf(cm).setActiveNetworkInfo(online);
        AppHost.click(AppHost.shown(main, R.id.snackbar_action));
        // Once online, the same retry starts the services job.
        assertTrue(startedJobs().contains(ApolloService.GET_SERVICES));
        // Idling lets the snackbar dismiss; shown then returns null for its text.
        idle();
        assertNull(AppHost.shown(main, R.id.snackbar_text));
    }

    /** Launches the app from its launcher and returns what the splash starts once `replies` results came. */
    private static Intent runSplash(int replies) {
        Activity splash = AppHost.open(AppHost.app().getPackageManager()
                .getLaunchIntentForPackage(AppHost.app().getPackageName()));
        // Polls until the summed reply counts reach the threshold; a timeout makes the assertion
        // fail.
        assertTrue(AppHost.await(() -> {
            int count = 0;
            for (String tag : SIX) count += AppHost.replies(tag);
            return count >= replies;
        }));
        // Advances the main looper's clock by 3 seconds so any delayed step of the splash runs
        // before the finish check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return AppHost.nextStarted();
    }

    private static void assertSixResults(Intent intent) {
        // Five extras must have exact sizes and two must only be non-empty.
        assertEquals(6, ((List<?>) intent.getSerializableExtra("category_key")).size());
        assertEquals(4, ((List<?>) intent.getSerializableExtra("brands_key")).size());
        assertEquals(3, ((List<?>) intent.getSerializableExtra("city_key")).size());
        assertEquals(8, ((List<?>) intent.getSerializableExtra("year key")).size());
        assertEquals(4, ((List<?>) intent.getSerializableExtra("get_all_cities")).size());
        assertFalse(((List<?>) intent.getSerializableExtra("shop_key")).isEmpty());
        assertFalse(((List<?>) intent.getSerializableExtra("workshop key")).isEmpty());
    }

    private static List<String> startedJobs() {
        List<String> jobs = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so the loop empties the
        // queue and returns the job type of each.
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null)
            jobs.add(intent.getStringExtra(ApolloService.JOB_TYPE_KEY));
        return jobs;
    }

    /** Runs the drawer's slide animation to its end, as the screen's frames would. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms come to about 960 ms; computeScroll advances the drawer's drag helper
        // one step per frame.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void idle() {
        // One second of looper time covers page switches and snackbar animations in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
