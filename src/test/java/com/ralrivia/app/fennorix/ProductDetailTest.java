/*
 * Drives the product detail screen end to end under Robolectric, reaching it the way a user would:
 * through a map marker and shop page, a service's product list, or My ads. Each test then checks
 * the shown fields and button visibility, and checks what the backend holds by posting GraphQL
 * straight to it. The static helpers at the end are also used by SearchBrandsProfileTest. newUser,
 * login and gql build and send server requests, texts and click read and tap RecyclerView items,
 * and ticking polls while advancing the main looper's clock. The final test starts ApolloService
 * directly and counts its registered ready receivers to follow overlapping waits.
 */
package com.ralrivia.app.fennorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ralrivia.app.fennorix.details.ImageDialog;
import com.ralrivia.app.fennorix.details.product.ProductDetailActivity;
import com.ralrivia.app.fennorix.models.Product;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.FontedBottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The product detail screen, opened from a shop page and from product lists. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /** Signed out, from a shop page: the product, its images, owner, service and reviews; no owner or member actions. */
    @Test
    public void detailFromShopPageSignedOut() {
        MainActivity main = AppHost.start();
        // get() throws if no marker is titled Cairo. The click listener is then called directly
        // rather than through a tap on the map.
        Marker cairo = AppHost.map(main).getMarkers().stream().filter(m -> m.getTitle().equals("Cairo")).findFirst().get();
        AppHost.map(main).getOnMarkerClickListener().onMarkerClick(cairo);
        RecyclerView shops = AppHost.openNext().findViewById(R.id.cityRecyclerView);
        // indexOf gives -1 for a missing name, and click passes that on unchecked, so the name
        // must already be in the list.
        click(shops, texts(shops, R.id.shopNameView).indexOf("Delta Parts"));
        Activity shop = AppHost.openNext();
        // ticking is used because the product list must appear while the main looper's clock moves
        // 100 ms per poll.
        assertTrue(ticking(() -> shop.findViewById(R.id.additionalRecyclerView) != null));
        RecyclerView products = shop.findViewById(R.id.additionalRecyclerView);
        click(products, texts(products, R.id.productNameView).indexOf("Brake pads 1"));
        ProductDetailActivity detail = (ProductDetailActivity) AppHost.openNext();
        // Two reviews means the product's data has loaded, so the fields read below are filled.
        assertTrue(AppHost.await(() -> reviews(detail).size() == 2));
        assertEquals("Brake pads 1", text(detail, R.id.productNameView));
        assertEquals("Spare parts", text(detail, R.id.serviceNameView));
        assertEquals("Delta Parts", text(detail, R.id.ownerNameView));
        assertTrue(reviews(detail).contains("Fits my Corolla well."));
        // Signed out, the favorite, delete and send-comment controls are all hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.favoriteButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.deleteButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.sendCommentButton).getVisibility());
        AppHost.click(detail.findViewById(R.id.productImageView));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
    }

    /** Signed in, from a service's products: add to favorites (then listed in Favorites) and add a comment. */
    @Test
    public void favoriteAndCommentFromServiceList() {
        // newUser()[0] is the email, and secret123 is the password newUser gave the account.
        MainActivity main = signIn(newUser()[0], "secret123");
        ((FontedBottomBar) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        RecyclerView services = main.findViewById(R.id.categoryRecyclerView);
        assertTrue(AppHost.await(() -> texts(services, R.id.categoryNameView).contains("Spare parts")));
        click(services, texts(services, R.id.categoryNameView).indexOf("Spare parts"));
        RecyclerView list = AppHost.openNext().findViewById(R.id.productRecyclerView);
        assertTrue(AppHost.await(() -> texts(list, R.id.productNameView).contains("Brake pads 7")));
        click(list, texts(list, R.id.productNameView).indexOf("Brake pads 7"));
        ProductDetailActivity detail = (ProductDetailActivity) AppHost.openNext();
        assertTrue(AppHost.await(() -> detail.findViewById(R.id.reviewsRecyclerView) != null));
        // Product 7 belongs to another user, so the fresh user sees no edit button.
        assertEquals("Mona Buyer", text(detail, R.id.ownerNameView));
        assertEquals(View.GONE, detail.findViewById(R.id.editButton).getVisibility());

        AppHost.click(detail.findViewById(R.id.favoriteButton));
        // A disabled favorite button is the sign that the favorite request went through.
        assertTrue(AppHost.await(() -> !detail.findViewById(R.id.favoriteButton).isEnabled()));
        ((TextView) detail.findViewById(R.id.textInputComment)).setText("Still sold?");
        AppHost.click(detail.findViewById(R.id.sendCommentButton));
        // The comment is checked in the list before any reply is awaited, so it must show at once.
        // The next two lines then wait for the single "add comment" reply and confirm the server
        // stored it.
        assertTrue(reviews(detail).contains("Still sold?"));
        assertTrue(AppHost.await(() -> AppHost.replies("add comment") == 1));
        assertTrue(gql("{ Products { Get(id: 7) { response { comments { body } } } } }", null).contains("Still sold?"));

        ((FontedBottomBar) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        AppHost.click(main.findViewById(R.id.favorite));
        RecyclerView favorites = AppHost.openNext().findViewById(R.id.productRecyclerView);
        // Exactly one item is expected because the account is new and has only this favorite.
        assertTrue(AppHost.await(() -> texts(favorites, R.id.productNameView).equals(List.of("Brake pads 7"))));
    }

    /** The owner edits ("update product") and deletes ("delete product") an own product from My ads. */
    @Test
    public void ownerEditsAndDeletes() {
        String[] user = newUser();
        // The regex keeps only the token value. If the reply has no token, replaceAll returns the
        // whole reply unchanged.
        String token = gql(login(user[0], "secret123"), null).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // The two products are created on the server with the new user's token, so My ads lists
        // exactly these two.
        for (String name : List.of("Old lamp", "Spare mirror"))
            gql("mutation { Products { Create(product: {name: \"" + name + "\", service_id: 2, brand_id: 1, car_model_id: 1,"
                    + " country_id: 1, year_id: 1, price: 10}, name_en: \"" + name + " EN\") { message } } }", token);
        MainActivity main = signIn(user[0], "secret123");
        ((FontedBottomBar) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        AppHost.click(main.findViewById(R.id.myAdsButton));
        Activity ads = AppHost.openNext();
        RecyclerView list = ads.findViewById(R.id.productRecyclerView);
        assertTrue(AppHost.await(() -> texts(list, R.id.productNameView).size() == 2));

        click(list, texts(list, R.id.productNameView).indexOf("Old lamp"));
        ProductDetailActivity detail = (ProductDetailActivity) AppHost.openNext();
        assertTrue(AppHost.await(() -> detail.findViewById(R.id.reviewsRecyclerView) != null));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.deleteButton).getVisibility());
        AppHost.click(detail.findViewById(R.id.editButton));
        TextView name = detail.findViewById(R.id.productNameEdit);
        assertEquals("Old lamp", name.getText().toString());
        name.setText("New lamp");
        AppHost.click(detail.findViewById(R.id.submitButton));
        // The screen finishes itself after a successful update, reporting RESULT_OK to its caller.
        assertTrue(AppHost.await(detail::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // name_en still holds the value from creation, so the edit sent only name.
        assertTrue(gql("{ Users { Get(id: " + user[2] + ") { response { Products { name name_en } } } } }", token)
                .contains("\"name\":\"New lamp\",\"name_en\":\"Old lamp EN\""));

        click(list, texts(list, R.id.productNameView).indexOf("Spare mirror"));
        // The request intent is kept, unlike with openNext, because it is needed below to return
        // the delete result to My ads.
        Intent request = AppHost.nextStarted();
        ProductDetailActivity second = (ProductDetailActivity) AppHost.open(request);
        assertTrue(AppHost.await(() -> second.findViewById(R.id.reviewsRecyclerView) != null));
        AppHost.click(second.findViewById(R.id.deleteButton));
        assertTrue(AppHost.await(second::isFinishing));
        Intent result = shadowOf(second).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // Hands the delete result back to My ads as its onActivityResult would get it. Idling the
        // looper then lets the list redraw.
        shadowOf(ads).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the deleted product leaves the list; the renamed one stays.
        assertEquals(List.of("Old lamp"), texts(list, R.id.productNameView));
        assertFalse(gql("{ Users { Get(id: " + user[2] + ") { response { Products { name } } } } }", token).contains("Spare mirror"));
    }

    /**
     * The ready handshake of "get products" (a service) and "get_product_info": two waits at once
     * on the service are each released by a ready signal, and a wait no screen answers ends, its
     * reply sent, after the service's time limit.
     */
    @Test
    public void readyHandshakeWaitsOverlapAndEnd() {
        AppHost.useServer();
        Product product = new Product("7", "Brake pads 7");
        product.setServiceId(1);
        ServiceController<ApolloService> service = Robolectric.buildService(ApolloService.class).create();
        // Start ids 1 and 2 make two commands that run at the same time, each waiting for a ready
        // signal.
        service.withIntent(new Intent(AppHost.app(), ApolloService.class).putExtra("job type key", "get products")
                .putExtra("service id", 1L)).startCommand(0, 1);
        service.withIntent(new Intent(AppHost.app(), ApolloService.class).putExtra("job type key", "get_product_info")
                .putExtra("product_id", product)).startCommand(0, 2);
        assertTrue(AppHost.await(() -> waits() == 2));
        // One broadcast, limited to this app's package, carries true under the ready key and is
        // expected to release both waits.
        AppHost.app().sendBroadcast(new Intent(ApolloService.READY_TO_RECEIVE_ACTION)
                .putExtra(ApolloService.READY_TO_RECEIVE_KEY, true).setPackage(AppHost.app().getPackageName()));
        // The deadline lets the wait end after 3 seconds even if a reply never comes, so the two
        // asserts below report which reply is missing instead of hanging.
        long deadline = System.currentTimeMillis() + 3000;
        assertTrue(AppHost.await(() -> System.currentTimeMillis() > deadline
                || AppHost.replies("service id") == 1 && AppHost.replies("product_id") == 1));
        assertEquals(1, AppHost.replies("service id"));
        assertEquals(1, AppHost.replies("product_id"));
        assertTrue(AppHost.await(() -> waits() == 0));

        // No ready signal follows this third request, so its reply should come only after the
        // service's time limit, making the product_id reply count 2.
        service.withIntent(new Intent(AppHost.app(), ApolloService.class).putExtra("job type key", "get_product_info")
                .putExtra("product_id", product)).startCommand(0, 3);
        assertTrue(AppHost.await(() -> AppHost.replies("product_id") == 2));
        assertTrue(AppHost.await(() -> waits() == 0));
    }

    // ---- helpers ----

    /** How many ready receivers the service has registered, that is, how many results wait for a screen. */
    private static long waits() {
        // Each wait registers a receiver whose filter has the ready action, so counting those
        // receivers counts the pending waits.
        return shadowOf(AppHost.app()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction(ApolloService.READY_TO_RECEIVE_ACTION)).count();
    }

    /** Starts the app and signs in as a person does. */
    static MainActivity signIn(String email, String password) {
        // The device has granted location, so the new-ad tab asks nothing on the way.
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted before the app starts, so the first screens already see it.
        return AppHost.signIn(AppHost.start(), email, password);
    }

    /** Waits for the app to start an activity, then opens it. */
    static Activity awaitNext() {
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        assertTrue(AppHost.await(() -> (next[0] = AppHost.nextStarted()) != null));
        return AppHost.open(next[0]);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> reviews(Activity detail) {
        RecyclerView list = detail.findViewById(R.id.reviewsRecyclerView);
        // Before the screen builds its reviews list the lookup is null. An empty list is returned
        // then, so callers can keep polling.
        return list == null ? List.of() : texts(list, R.id.userReviewView);
    }

    /** The text each item of a list shows in the given view (each item bound as the screen would). */
    @SuppressWarnings("unchecked")
    static List<String> texts(RecyclerView list, int viewId) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A list without an adapter yields an empty result.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so items that are off screen
            // are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(viewId)).getText().toString());
        }
        return out;
    }

    /** Scrolls a list to an item and taps it. */
    static void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling 100 ms lets the list lay out the scrolled-to item. Without it,
        // findViewHolderForAdapterPosition can return null and the tap would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppHost.click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** A fresh user through the server (password secret123, city 1, address and about set): email, number, id. */
    static String[] newUser() {
        String n = String.valueOf(System.nanoTime() % 100000000);
        String email = "user" + n + "@fennorix.test";
        String reply = gql("mutation { Users { Create(user: {first_name: \"Pat\", last_name: \"New\", email: \"" + email
                + "\", phone: \"02" + n + "\", password: \"secret123\", city_id: 1, address: \"1 Nile St\", about: \"Hi\"})"
                + " { response { id } } } }", null);
        // Returns email, n and the new id in that order. Callers index the result as [0], [1] and
        // [2].
        return new String[]{email, n, reply.replaceAll(".*\"id\":\"([^\"]+)\".*", "$1")};
    }

    /** The Login mutation for an email and password. */
    static String login(String email, String password) {
        // Email and password are inserted as they are, so they must not contain double quotes.
        return "mutation { Users { Login(email: \"" + email + "\", password: \"" + password + "\") { response { token } } } }";
    }

    /** Waits as AppHost.await does, letting the main looper's clock run so delayed posts happen. */
    static boolean ticking(java.util.function.BooleanSupplier condition) {
        return AppHost.await(() -> {
            // Each poll first advances the main looper by 100 ms, then tests the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Posts a GraphQL document to the backend replacement, as the caller with the given token. */
    static String gql(String query, String token) {
        AppHost.useServer();
        try {
            // The property value is joined directly to "graphql", so it must end with a slash. A
            // malformed address surfaces as an IOException.
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("fennorix.server") + "graphql").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            // With a null token no Authorization header is sent, so the request goes as a
            // signed-out caller.
            if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
            try (OutputStream out = http.getOutputStream()) {
                // Gson wraps the document as the JSON object {"query": ...}, the only field sent.
                out.write(new com.google.gson.Gson().toJson(java.util.Map.of("query", query)).getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw an IOException, which is rethrown below
            // unchecked.
            return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
