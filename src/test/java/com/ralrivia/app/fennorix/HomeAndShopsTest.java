/*
 * Robolectric tests that drive MainActivity's home map and follow a city marker through
 * CityActivity to a ShopActivity page. They read map state straight from the GoogleMap that
 * AppHost.map returns, such as marker titles and the camera. Screens are opened by clicking views
 * or by calling the map's marker click listener, and the screen that opens is picked up with
 * AppHost.openNext. State the tests rely on carries across Main instances: the filter is saved
 * where Utils.getMapFilterType reads it, and permissions and the last known location are set on
 * the application's shadows. The small helpers at the end read text out of views; openShop and tap
 * chain the marker and list clicks.
 */
package com.ralrivia.app.fennorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralrivia.app.fennorix.details.ImageDialog;
import com.ralrivia.app.fennorix.details.shops.CityActivity;
import com.ralrivia.app.fennorix.details.shops.MessageActivity;
import com.ralrivia.app.fennorix.details.shops.ShopActivity;
import com.ralrivia.app.fennorix.mainfragments.HomeFragment;
import com.ralrivia.app.fennorix.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home map, its filter, city and shop lists, and the shop / workshop page. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndShopsTest {

    /**
     * The workshop filter changes the markers from Cairo and Riyadh to Cairo and Dubai, and Utils
     * then reads back filter type 1. A new Main keeps that filter, and the Dubai marker leads to a
     * city with one shop, whose page then loads.
     */
    @Test
    public void mapFilterIsRememberedAndMarkerOpensCityThenShop() {
        MainActivity main = AppHost.start();
        GoogleMap map = AppHost.map(main);
        // The lists are compared in order, so the assertion depends on the order in which
        // getMarkers returns the markers, not only on which markers there are.
        assertEquals(Arrays.asList("Cairo", "Riyadh"), titles(map));

        AppHost.click(main.findViewById(R.id.workshopFilterButton));
        assertEquals(Arrays.asList("Cairo", "Dubai"), titles(map));
        assertEquals(1, Utils.getMapFilterType(main));

        // A new Main (as Settings and sign-in open it) fetches the map data and keeps the filter.
        main = (MainActivity) AppHost.open(new Intent(main, MainActivity.class));
        GoogleMap again = AppHost.map(main);
        // The new Main's markers arrive later, so the test waits for a non-empty list; reading the
        // titles at once could give an empty list.
        assertTrue(AppHost.await(() -> !again.getMarkers().isEmpty()));
        assertEquals(Arrays.asList("Cairo", "Dubai"), titles(again));

        Activity city = tap(again, "Dubai");
        assertTrue(city instanceof CityActivity);
        RecyclerView shops = city.findViewById(R.id.cityRecyclerView);
        assertEquals(1, shops.getAdapter().getItemCount());
        assertEquals("Gulf Workshop", text(shops.getChildAt(0), R.id.shopNameView));

        AppHost.click(shops.getChildAt(0));
        // Clicking the row starts ShopActivity, and openNext hands back that started screen.
        Activity shop = AppHost.openNext();
        assertTrue(shop instanceof ShopActivity);
        TextView name = shop.findViewById(R.id.shopNameView);
        // The name is filled in after the page opens, so the test waits for it instead of reading
        // it at once.
        assertTrue(AppHost.await(() -> "Gulf Workshop".equals(name.getText().toString())));
        assertEquals("0500000005", text(shop.getWindow().getDecorView(), R.id.phoneNumberView));
    }

    /**
     * The home tab asks for the location itself and, once it is granted, the camera goes to the
     * device, at once on a Main opened after that; a filter tapped there before the map has loaded
     * is kept and applied when the map comes.
     */
    @Test
    public void mapCentresOnTheDeviceAndAFilterTappedBeforeTheMapHolds() {
        // The last known location is set before Main starts, so it is there once the permission is
        // granted and the camera can move to it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.0444);
        here.setLongitude(31.2357);
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = AppHost.start();
        // The camera starts at zoom 5; after the permission is granted it goes to zoom 16 (see
        // assertCentredOnTheDevice).
        assertEquals(5, AppHost.map(main).getCamera().getZoom(), 0);
        // The permission Main itself asked for is granted on the app shadow first, so later
        // permission checks pass. The answer is then sent back with Main's own request code and
        // permissions, so Main treats it as the reply to its own request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Running the main looper lets the work posted after the grant run, which includes moving
        // the camera.
        shadowOf(Looper.getMainLooper()).idle();
        assertCentredOnTheDevice(AppHost.map(main));

        // a Main opened now: the workshop filter is tapped as soon as the home tab shows, before its map has loaded
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).create();
        next.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                if (fragment instanceof HomeFragment) view.findViewById(R.id.workshopFilterButton).performClick();
            }
        }, false);
        // The rest of the lifecycle runs here, and the registered callback clicks the filter as
        // the home tab's view is made.
        MainActivity again = next.start().postCreate(null).resume().visible().get();
        GoogleMap map = AppHost.map(again);
        assertTrue(AppHost.await(() -> !map.getMarkers().isEmpty()));
        assertEquals(Arrays.asList("Cairo", "Dubai"), titles(map));
        assertCentredOnTheDevice(map);
    }

    /**
     * The shop page shows its phone, address, description, five products and a two-image gallery.
     * With CALL_PHONE granted, the phone starts ACTION_CALL. Messaging shows the sign_first text
     * while signed out and opens MessageActivity for user 1 once signed in.
     */
    @Test
    public void shopPageShowsInfoGalleryCallAndMessageOnlyWhenSignedIn() {
        MainActivity main = AppHost.start();
        ShopActivity shop = openShop(main, "Cairo", "Delta Parts");
        View page = shop.getWindow().getDecorView();
        assertEquals("01000000001", text(page, R.id.phoneNumberView));
        assertEquals("12 Tahrir St, Cairo", text(page, R.id.addressView));
        assertEquals("Genuine spare parts for Japanese and Korean cars.", text(page, R.id.descriptionView));
        RecyclerView products = page.findViewById(R.id.additionalRecyclerView);
        assertEquals(5, products.getAdapter().getItemCount());

        AppHost.click(shop.findViewById(R.id.shopImageView));
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery instanceof ImageDialog);
        assertEquals(2, ((RecyclerView) gallery.findViewById(R.id.imageRecyclerView)).getAdapter().getItemCount());
        gallery.dismiss();

        // The permission is granted before the click, so the tap leads straight to the call intent
        // checked below.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppHost.click(shop.findViewById(R.id.phoneNumberView));
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01000000001", call.getDataString());

        AppHost.click(shop.findViewById(R.id.sendMessageButton));
        // After 500 ms of looper time, the whole page is searched by its text, so the check does
        // not depend on which view shows the sign_first string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(hasText(page, shop.getString(R.string.sign_first)));

        // signIn returns a new Main, so the shop page is opened again from that Main to act as the
        // signed-in user.
        main = AppHost.signIn(main, "user@fennorix.test", "secret123");
        shop = openShop(main, "Cairo", "Delta Parts");
        AppHost.click(shop.findViewById(R.id.sendMessageButton));
        Intent message = AppHost.nextStarted();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        // The default of -1 makes the assertion fail if the extra is missing instead of matching
        // by chance.
        assertEquals(1L, message.getLongExtra("other user id key", -1));
    }

    /** Taps the city's marker, picks the shop in CityActivity and waits until its page is shown. */
    private static ShopActivity openShop(MainActivity main, String cityName, String shopName) {
        GoogleMap map = AppHost.map(main);
        assertTrue(AppHost.await(() -> !map.getMarkers().isEmpty()));
        Activity city = tap(map, cityName);
        RecyclerView shops = city.findViewById(R.id.cityRecyclerView);
        // Only rows already laid out as children of the RecyclerView are searched, and each row
        // whose name matches is clicked.
        for (int i = 0; i < shops.getChildCount(); i++) {
            if (shopName.equals(text(shops.getChildAt(i), R.id.shopNameView))) AppHost.click(shops.getChildAt(i));
        }
        ShopActivity shop = (ShopActivity) AppHost.openNext();
        // Each poll advances the looper 500 ms; the product list's view appearing is taken as the
        // page being fully built.
        assertTrue(AppHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shop.findViewById(R.id.additionalRecyclerView) != null;
        }));
        assertEquals(shopName, text(shop.getWindow().getDecorView(), R.id.shopNameView));
        return shop;
    }

    /**
     * Calls the map's marker click listener directly for each marker whose title matches, with no
     * tap on a view, then returns the screen that opened.
     */
    private static Activity tap(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) map.getOnMarkerClickListener().onMarkerClick(marker);
        }
        return AppHost.openNext();
    }

    private static void assertCentredOnTheDevice(GoogleMap map) {
        // The tolerance of 1e-9 makes these checks exact against the coordinates 30.0444 and
        // 31.2357 set in the tests.
        assertEquals(30.0444, map.getCamera().getTarget().latitude, 1e-9);
        assertEquals(31.2357, map.getCamera().getTarget().longitude, 1e-9);
        assertEquals(16, map.getCamera().getZoom(), 0);
    }

    /**
     * Titles are listed in the order getMarkers returns them, which the order-sensitive list
     * assertions rely on.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    /**
     * This casts whatever view has the id to a TextView; if the id is not under root, findViewById
     * gives null and getText throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole view tree depth first and stops at the first exact match; buttons count
     * too, since they are TextViews.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
