/*
 * Robolectric tests for the new ad tab and for messaging, against the server that
 * ProductDetailTest's gql and newUser talk to. newUser gives a fresh email (user[0]) and a suffix
 * (user[1]) that keeps names and texts unique between runs. The new ad test goes from signed out,
 * through My ads, to the form. It fills the form, supplies a MediaStore image and a granted
 * location, then checks the product through a GraphQL query and a byte comparison of the stored
 * file. The message tests write from a shop page and read the conversation list and history,
 * waiting on AppHost reply counts and list contents.
 */
package com.ralrivia.app.fennorix;

import static com.ralrivia.app.fennorix.ProductDetailTest.click;
import static com.ralrivia.app.fennorix.ProductDetailTest.gql;
import static com.ralrivia.app.fennorix.ProductDetailTest.newUser;
import static com.ralrivia.app.fennorix.ProductDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ralrivia.app.fennorix.details.shops.MessageActivity;
import com.ralrivia.app.fennorix.details.shops.MessageListActivity;
import com.ralrivia.app.fennorix.mainfragments.NewAdFragment;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.FontedBottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The new ad tab and messages, with the message rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewAdAndMessagesTest {

    /**
     * Signed out the tab asks to sign in; a new user's empty My ads leads ("first_add_key") to the
     * tab, whose form is checked and then creates the product with the gallery image and location.
     */
    @Test
    public void newAdTab() throws Exception {
        MainActivity main = AppHost.start();
        // Tab 2 is the new ad tab, the one the first-ad button later selects.
        tab(main, 2);
        AppHost.click(newAd(main).getView().findViewById(R.id.signInProfileButton));
        assertEquals(SignInActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        String[] user = newUser();
        String n = user[1];
        // The signed-out Main is kept so it can be paused with the signed-in one once My ads
        // covers both.
        MainActivity signedOut = main;
        main = AppHost.signIn(main, user[0], "secret123");
        tab(main, 4);
        AppHost.click(main.findViewById(R.id.myAdsButton));
        Activity ads = AppHost.openNext();
        pause(signedOut, main);
        assertTrue(AppHost.await(() -> ads.findViewById(R.id.firstAdButton) != null));
        AppHost.click(ads.findViewById(R.id.firstAdButton));
        // The first-ad button starts a MainActivity intent, which AppHost.open turns into a
        // running screen.
        MainActivity adMain = (MainActivity) AppHost.open(AppHost.nextStarted());
        pause(ads);
        assertEquals(2, ((FontedBottomBar) adMain.findViewById(R.id.bottom_navigation)).getCurrentItem());
        View form = newAd(adMain).getView();
        // The form counts as ready once the submit button exists and the year and country spinners
        // hold 9 and 4 entries.
        assertTrue(AppHost.await(() -> form.findViewById(R.id.submitButton) != null
                && ((Spinner) form.findViewById(R.id.yearSpinner)).getCount() == 9
                && ((Spinner) form.findViewById(R.id.countrySpinner)).getCount() == 4));

        for (int field : new int[] {R.id.productNameEdit, R.id.anotherNameEdit, R.id.descriptionEdit})
            ((TextView) form.findViewById(field)).setText("Side mirror " + n);
        ((TextView) form.findViewById(R.id.priceEdit)).setText("240");
        // Each spinner is set to position 1, and the looper runs after each choice so the work it
        // posts is done before the next spinner is set.
        for (int spinner : new int[] {R.id.serviceSpinner, R.id.brandSpinner, R.id.modelSpinner, R.id.yearSpinner, R.id.countrySpinner}) {
            ((Spinner) form.findViewById(spinner)).setSelection(1);
            idle();
        }
        // The text fields and spinners are set but no image is attached yet, and no service start
        // is recorded.
        AppHost.click(form.findViewById(R.id.submitButton));
        assertNull(shadowOf(AppHost.app()).peekNextStartedService());

        // A MediaStore row is made, and the PNG from the test resources is written to the file
        // path in its DATA column. The picked URI then resolves to real bytes, which are later
        // compared with the server's copy.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "mirror.png");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = adMain.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        File image;
        try (Cursor row = adMain.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
             InputStream png = getClass().getResourceAsStream("/fennorix/server/storage/products/2.png")) {
            row.moveToFirst();
            image = new File(row.getString(0));
            image.getParentFile().mkdirs();
            Files.write(image.toPath(), png.readAllBytes());
        }
        // The attachment area starts ACTION_GET_CONTENT; the picked URI is handed back as the
        // result of that same intent.
        AppHost.click(form.findViewById(R.id.attachmentLayout));
        Intent pick = AppHost.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(adMain).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // complete, but the location is not known while the permission is still being asked
        AppHost.click(form.findViewById(R.id.submitButton));
        assertNull(shadowOf(AppHost.app()).peekNextStartedService());

        // The last known location is set before the permission reply, so granting it gives the
        // form 30.0444, 31.2357.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.0444);
        here.setLongitude(31.2357);
        shadowOf((LocationManager) adMain.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission adMain asked for is granted on the app shadow and answered with adMain's
        // own request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(adMain).getLastRequestedPermission();
        adMain.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        AppHost.click(form.findViewById(R.id.submitButton));
        // Success needs both the product_created snackbar and exactly one CREATE_PRODUCT reply
        // counted by AppHost.
        assertTrue(AppHost.await(() -> adMain.getString(R.string.product_created).equals(snackbar(adMain))));
        assertEquals(1, AppHost.replies(ApolloService.CREATE_PRODUCT));

        String products = gql("{ Products { Search(service_id: 1, brand_id: 1, car_model_id: 1, country_id: 1) {"
                + " response { name price latitude longitude photos { path } } } } }", null);
        // The response is cut at the unique name, so startsWith checks the fields that follow it
        // in order: price 240.0 and the coordinates as strings.
        String product = products.substring(products.indexOf("Side mirror " + n));
        assertTrue(product, product.startsWith("Side mirror " + n + "\",\"price\":240.0,\"latitude\":\"30.0444\",\"longitude\":\"31.2357\""));
        // The regex keeps only the first path value after the name, the uploaded photo's storage
        // path.
        String path = product.replaceAll("(?s)^.*?\"path\":\"([^\"]+)\".*$", "$1");
        assertTrue(path, path.startsWith("uploads/"));
        // The stored file is read from the address in the fennorix.server system property and must
        // match the picked image byte for byte.
        try (InputStream stored = new URL(System.getProperty("fennorix.server") + "storage/" + path).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(image.toPath()), stored.readAllBytes()));
        }
    }

    /**
     * A new user writes from a shop page to its owner ("create_message" first creates the
     * conversation); the toolbar's messages item then lists it with its last message, and opening
     * it shows the stored history.
     */
    @Test
    public void messages() {
        String[] user = newUser();
        String n = user[1];
        MainActivity main = AppHost.signIn(AppHost.start(), user[0], "secret123");
        // The Riyadh marker is awaited by title, since the markers arrive after sign-in.
        assertTrue(AppHost.await(() -> AppHost.map(main).getMarkers().stream().anyMatch(m -> m.getTitle().equals("Riyadh"))));
        Marker riyadh = AppHost.map(main).getMarkers().stream().filter(m -> m.getTitle().equals("Riyadh")).findFirst().get();
        AppHost.map(main).getOnMarkerClickListener().onMarkerClick(riyadh);
        Activity city = AppHost.openNext();
        // The first shop in Riyadh is the one whose owner later shows in the list as Riyadh
        // Motors.
        click(city.findViewById(R.id.cityRecyclerView), 0);
        Activity shop = AppHost.openNext();
        AppHost.click(shop.findViewById(R.id.sendMessageButton));
        MessageActivity chat = (MessageActivity) AppHost.openNext();
        String text = "Do you have engine oil 5W-30? " + n;
        ((TextView) chat.findViewById(R.id.messageEdit)).setText(text);
        AppHost.click(chat.findViewById(R.id.sendMessageButton));
        // The sent text shows in the chat before the server's reply to create_message is counted,
        // which is awaited next.
        assertEquals(List.of(text), texts(chat.findViewById(R.id.messagesRecyclerView), R.id.messageView));
        assertTrue(AppHost.await(() -> AppHost.replies(ApolloService.CREATE_MESSAGE) == 1));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_messages, 0);
        MessageListActivity list = (MessageListActivity) AppHost.openNext();
        RecyclerView conversations = list.findViewById(R.id.conversationsRecyclerView);
        // A new user has only this one conversation, so the list must be exactly Riyadh Motors.
        assertTrue(AppHost.await(() -> texts(conversations, R.id.userNameView).equals(List.of("Riyadh Motors"))));
        assertEquals(List.of(text), texts(conversations, R.id.previewView));
        click(conversations, 0);
        MessageActivity again = (MessageActivity) AppHost.openNext();
        assertEquals("Riyadh Motors", ((TextView) again.findViewById(R.id.titleToolbar)).getText().toString());
        assertTrue(AppHost.await(() -> texts(again.findViewById(R.id.messagesRecyclerView), R.id.messageView).equals(List.of(text))));
    }

    /**
     * Several conversations with one user (seeded for Mona and Gulf Workshop: an empty one, then
     * two with messages) list as one entry, whose preview is the first with messages; the history
     * runs through the conversations from the latest back, each in its own order.
     */
    @Test
    public void conversationsPerOtherUser() {
        MainActivity main = AppHost.signIn(AppHost.start(), "mona@fennorix.test", "secret123");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_messages, 0);
        MessageListActivity list = (MessageListActivity) AppHost.openNext();
        RecyclerView conversations = list.findViewById(R.id.conversationsRecyclerView);
        assertTrue(AppHost.await(() -> texts(conversations, R.id.userNameView).contains("Gulf Workshop")));
        List<String> names = texts(conversations, R.id.userNameView);
        // indexOf equal to lastIndexOf means the name appears once; the name was already shown to
        // be present, so both cannot be -1.
        assertEquals(names.indexOf("Gulf Workshop"), names.lastIndexOf("Gulf Workshop"));
        int gulf = names.indexOf("Gulf Workshop");
        // The preview is read at the same position as the name, so it belongs to the Gulf Workshop
        // entry.
        assertEquals("Thanks, I will come at five.", texts(conversations, R.id.previewView).get(gulf));
        click(conversations, gulf);
        MessageActivity chat = (MessageActivity) AppHost.openNext();
        assertTrue(AppHost.await(() -> texts(chat.findViewById(R.id.messagesRecyclerView), R.id.messageView).equals(List.of(
                "Can you also fix the bumper?", "Your car is ready for pickup.", "Thanks, I will come at five."))));
    }

    // ---- helpers ----

    private static void tab(MainActivity main, int position) {
        ((FontedBottomBar) main.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        // Setting the current item directly and running the looper lets the tab's fragment build
        // its view.
        idle();
    }

    private static NewAdFragment newAd(MainActivity main) {
        // Returns the first NewAdFragment that has a view, or null if none has one yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof NewAdFragment && f.getView() != null) return (NewAdFragment) f;
        return null;
    }

    /** Pauses the screens a newer one covers, as Android does (their receivers stop listening). */
    private static void pause(Activity... covered) {
        // Calls onPause through the instrumentation for each screen given, in order.
        for (Activity activity : covered)
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    private static void idle() {
        // Advances only 100 ms of main-looper time per call, so longer work needs repeated calls
        // or AppHost.await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The snackbar's text view comes from the design support library, so its id is taken from that
     * library's R class.
     */
    private static String snackbar(Activity activity) {
        return AppHost.shownText(activity, android.support.design.R.id.snackbar_text);
    }
}
