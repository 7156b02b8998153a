package com.ralrivia.app.fennorix;

import static com.ralrivia.app.fennorix.ProductDetailTest.awaitNext;
import static com.ralrivia.app.fennorix.ProductDetailTest.click;
import static com.ralrivia.app.fennorix.ProductDetailTest.gql;
import static com.ralrivia.app.fennorix.ProductDetailTest.login;
import static com.ralrivia.app.fennorix.ProductDetailTest.newUser;
import static com.ralrivia.app.fennorix.ProductDetailTest.signIn;
import static com.ralrivia.app.fennorix.ProductDetailTest.texts;
import static com.ralrivia.app.fennorix.ProductDetailTest.ticking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrivia.app.fennorix.account.UpdateProfileActivity;
import com.ralrivia.app.fennorix.details.DetailsActivity;
import com.ralrivia.app.fennorix.utilities.FontedBottomBar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The search tab, brands and the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchBrandsProfileTest {

    private static final List<String> KIA = List.of("Brake pads 7", "Seat covers 8", "All-season tyre 15",
            "Engine oil 5W-30 16", "Socket set 23", "Brake pads 24");

    /**
     * The search tab, with the -1 "no filter" rule of searchProducts: the spinners fill from
     * "GET SEARCH", models follow the brand, a brand alone finds that brand's products of every service, country, year and
     * model, the picks survive a return from the results, and criteria nothing matches show the
     * no-results background.
     */
    @Test
    public void searchTab() {
        MainActivity main = signIn("user@fennorix.test", "secret123");
        tab(main, 3);
        assertTrue(AppHost.await(() -> items(main, R.id.serviceSpinner).size() == 7 && items(main, R.id.brandSpinner).size() == 5
                && items(main, R.id.yearSpinner).size() == 9));
        assertEquals(List.of("", "Egypt", "Saudi Arabia", "United Arab Emirates"), items(main, R.id.countrySpinner));
        choose(main, R.id.brandSpinner, "Kia");
        assertEquals(List.of("", "Rio", "Cerato"), items(main, R.id.modelSpinner));

        RecyclerView found = search(main);
        assertTrue(texts(found, R.id.productNameView).containsAll(KIA));
        assertFalse(texts(found, R.id.productNameView).contains("Brake pads 1"));

        // back from the results, as Android pauses and resumes Main: the picks outlive the services it runs
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.settle(2000);
        assertEquals("Kia", ((Spinner) main.findViewById(R.id.brandSpinner)).getSelectedItem());
        choose(main, R.id.modelSpinner, "Cerato");
        choose(main, R.id.serviceSpinner, "Requests");
        RecyclerView none = search(main);
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals(R.drawable.no_search, shadowOf(none.getBackground()).getCreatedFromResId());
    }

    /** The drawer's Brands shows the brands grid ("get brands"); a brand shows its products. */
    @Test
    public void brandsFromDrawer() {
        MainActivity main = AppHost.start();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_brands));
        Activity details = AppHost.openNext();
        RecyclerView brands = details.findViewById(R.id.brandsRecyclerView);
        assertTrue(AppHost.await(() -> texts(brands, R.id.brandNameView).equals(List.of("Toyota", "Nissan", "Hyundai", "Kia"))));
        click(brands, 3);
        assertTrue(ticking(() -> details.findViewById(R.id.productRecyclerView) != null));
        RecyclerView products = details.findViewById(R.id.productRecyclerView);
        assertTrue(AppHost.await(() -> texts(products, R.id.productNameView).containsAll(KIA)));
        assertFalse(texts(products, R.id.productNameView).contains("Brake pads 1"));
        assertEquals("Kia", ((TextView) details.findViewById(R.id.titleToolbar)).getText().toString());
    }

    /** The profile tab asks to sign in when signed out; signed in it shows the user, My ads and Favorites. */
    @Test
    public void profileTab() {
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = AppHost.start();
        tab(main, 4);
        AppHost.click(main.findViewById(R.id.signInProfileButton));
        Activity signIn = AppHost.openNext();
        ((TextView) signIn.findViewById(R.id.emailView)).setText("user@fennorix.test");
        ((TextView) signIn.findViewById(R.id.passwordView)).setText("secret123");
        AppHost.click(signIn.findViewById(R.id.signInButton));
        MainActivity signedIn = (MainActivity) awaitNext();
        tab(signedIn, 4);
        assertEquals("Sam Driver", ((TextView) signedIn.findViewById(R.id.userNameView)).getText().toString());
        assertEquals("01000000006", ((TextView) signedIn.findViewById(R.id.phoneNumberView)).getText().toString());

        android.widget.ImageView photo = signedIn.findViewById(R.id.userProfileImage);
        assertTrue(ticking(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)); // not the placeholder shape
        AppHost.click(signedIn.findViewById(R.id.myAdsButton));
        RecyclerView ads = AppHost.openNext().findViewById(R.id.productRecyclerView);
        assertTrue(AppHost.await(() -> texts(ads, R.id.productNameView).containsAll(
                List.of("Brake pads 6", "Brake pads 13", "Seat covers 20", "All-season tyre 27"))));
        AppHost.click(signedIn.findViewById(R.id.favorite));
        RecyclerView favorites = AppHost.openNext().findViewById(R.id.productRecyclerView);
        assertTrue(AppHost.await(() -> texts(favorites, R.id.productNameView).containsAll(
                List.of("Seat covers 2", "All-season tyre 3"))));
    }

    /**
     * Edit profile, with updateProfile's rule: only the fields given (and a chosen city) are sent,
     * so what was left empty keeps its value on the server.
     */
    @Test
    public void editProfileSendsOnlyGivenFields() {
        String[] user = newUser();
        MainActivity main = profileTab(user[0]);
        UpdateProfileActivity edit = open(main, R.id.editProfileView);
        assertTrue(AppHost.await(() -> items(edit, R.id.citySpinner).contains("Dubai")));
        ((TextView) edit.findViewById(R.id.phoneEdit)).setText("0199" + user[1]);
        AppHost.click(edit.findViewById(R.id.submitButton));
        assertTrue(AppHost.await(edit::isFinishing));
        assertEquals("{\"data\":{\"Users\":{\"Get\":{\"response\":[{\"phone\":\"0199" + user[1]
                + "\",\"address\":\"1 Nile St\",\"about\":\"Hi\",\"city_id\":1}]}}}}", profile(user[2]));

        UpdateProfileActivity again = open(main, R.id.editProfileView);
        assertTrue(AppHost.await(() -> items(again, R.id.citySpinner).contains("Dubai")));
        choose(again, R.id.citySpinner, "Dubai");
        AppHost.click(again.findViewById(R.id.submitButton));
        assertTrue(AppHost.await(again::isFinishing));
        assertTrue(profile(user[2]).contains("\"phone\":\"0199" + user[1] + "\",\"address\":\"1 Nile St\",\"about\":\"Hi\",\"city_id\":4"));
    }

    /**
     * Change password: a short or unconfirmed password sends nothing; a wrong old password is
     * refused and changes nothing; then the new password signs in.
     */
    @Test
    public void changePassword() {
        String[] user = newUser();
        UpdateProfileActivity change = open(profileTab(user[0]), R.id.changePasswordView);
        for (String[] entry : List.of(new String[]{"secret123", "abc", "abc"}, new String[]{"secret123", "newpass1", "newpass2"},
                new String[]{"wrongpass", "newpass1", "newpass1"}, new String[]{"secret123", "newpass1", "newpass1"})) {
            ((TextView) change.findViewById(R.id.oldPassEdit)).setText(entry[0]);
            ((TextView) change.findViewById(R.id.newPassEdit)).setText(entry[1]);
            ((TextView) change.findViewById(R.id.confirmPasswordEdit)).setText(entry[2]);
            AppHost.click(change.findViewById(R.id.submitButton));
            if (entry[0].equals("wrongpass")) {
                assertEquals(1, pendingUpdates());
                assertTrue(AppHost.await(() -> AppHost.replies("update profile") == 1));
                AppHost.settle(200);
                assertEquals(change.getString(R.string.failed_to_update), ShadowToast.getTextOfLatestToast());
                assertFalse(change.isFinishing());
                assertTrue(gql(login(user[0], "secret123"), null).contains("token"));
            }
        }
        assertEquals(1, pendingUpdates());
        assertTrue(AppHost.await(change::isFinishing));
        assertTrue(gql(login(user[0], "newpass1"), null).contains("token"));
        assertFalse(gql(login(user[0], "secret123"), null).contains("token"));
    }

    // ---- helpers ----

    /** The "update profile" requests the app has started and the host has not run yet. */
    private static long pendingUpdates() {
        return shadowOf(AppHost.app()).getAllStartedServices().stream()
                .filter(intent -> "update profile".equals(intent.getStringExtra("job type key"))).count();
    }

    private static void tab(MainActivity main, int position) {
        ((FontedBottomBar) main.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        ticking(() -> true);
    }

    private static List<String> items(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        List<String> out = new ArrayList<>();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
            out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return out;
    }

    /** Picks an item the way a person does: the spinner's list dialog, then the item. */
    private static void choose(Activity activity, int spinnerId, String item) {
        int position = items(activity, spinnerId).indexOf(item);
        AppHost.click(activity.findViewById(spinnerId));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        ticking(() -> ((Spinner) activity.findViewById(spinnerId)).getSelectedItemPosition() == position);
    }

    /** Taps Search and opens the results screen it starts. */
    private static RecyclerView search(MainActivity main) {
        AppHost.click(main.findViewById(R.id.searchButton));
        Activity results = awaitNext();
        assertTrue(results instanceof DetailsActivity);
        return results.findViewById(R.id.productRecyclerView);
    }


    private static String profile(String id) {
        return gql("{ Users { Get(id: " + id + ") { response { phone address about city_id } } } }", null);
    }

    /** Signs the user in and shows the profile tab once the new main screen has loaded. */
    private static MainActivity profileTab(String email) {
        MainActivity main = signIn(email, "secret123");
        AppHost.await(() -> AppHost.replies("get_all_cities") == 2);
        tab(main, 4);
        return main;
    }

    /** Taps an item of the profile tab that opens UpdateProfileActivity. */
    private static UpdateProfileActivity open(MainActivity main, int itemId) {
        AppHost.click(main.findViewById(itemId));
        return (UpdateProfileActivity) AppHost.openNext();
    }
}
