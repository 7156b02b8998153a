/*
 * Starts from the Product passed under "product_key", fills the views from it at once, then
 * refreshes them when ApolloService broadcasts the full product. All replies arrive through one
 * receiver, registered for SEND_RESULT_ACTION in onCreate and removed in onDestroy, which tells an
 * info, favorite or delete reply apart by its extras. A background thread broadcasts
 * READY_TO_RECEIVE_ACTION every 50 ms until receivedData turns true or the activity is destroyed.
 * Button taps start ApolloService jobs named by a "job type key" string.
 */
package com.ralrivia.app.fennorix.details.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.details.ImageDialog;
import com.ralrivia.app.fennorix.mainfragments.NewAdFragment;
import com.ralrivia.app.fennorix.models.Product;
import com.ralrivia.app.fennorix.models.Review;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.UserPreferences;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one product. The caller has already started "get_product_info" for it; this screen
 * announces it is ready to receive and then fills in the owner, service, images and reviews.
 * The owner can delete the product (the id goes back as "product_key") or edit it in NewAdFragment.
 */
public class ProductDetailActivity extends AppCompatActivity implements OnInteractionListener, View.OnClickListener {

    /**
     * Starts as the intent's copy and is replaced by the reply's copy when it arrives. updateUI,
     * the click handler and onInteraction all read this field.
     */
    private Product product;
    /**
     * volatile because the receiver writes it on the main thread while the signal thread reads it.
     * Without volatile, that thread might not see the change and would keep broadcasting.
     */
    private volatile boolean receivedData = false;
    private ImageView productImageView;
    private TextView titleView, nameView, priceView, serviceView, ownerNameView, ownerPhoneView;
    private Button favoriteButton, editButton, deleteButton;
    private FrameLayout editContainer;

    /**
     * Registered with registerReceiver and no handler, so onReceive runs on the main thread and
     * can touch views directly.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // The product info reply is tagged with the product id (a String) and carries the
            // signed-in user's favorite product ids under USER_ID.
            if (product.getId().equals(extras.getString(ApolloService.PRODUCT_ID))) {
                // Setting the flag first stops the signal thread at its next loop check.
                receivedData = true;
                product = (Product) extras.getSerializable(ApolloService.RESULT_KEY);
                List<String> favorites = (List<String>) extras.getSerializable(ApolloService.USER_ID);
                // For example, favorites ["3", "8"] with product id "8" disables the button. A
                // null list leaves the button as it was.
                if (favorites != null && favorites.contains(product.getId()))
                    favoriteButton.setEnabled(false);
                updateUI();
                // Uses replace, so a later info reply swaps in a new reviews fragment instead of
                // stacking another. The reviews are copied into a fresh ArrayList first.
                getSupportFragmentManager().beginTransaction().replace(R.id.reviewsContainer,
                        ProductReviewsFragment.newInstance(new ArrayList<>(product.getReviews()),
                                Long.parseLong(product.getId()))).commit();
            } else if (extras.containsKey(ApolloService.ADD_TO_FAVORITE)) {
                // A false result shows no message and leaves the button enabled, so the tap can be
                // tried again.
                if (extras.getBoolean(ApolloService.ADD_TO_FAVORITE)) {
                    favoriteButton.setEnabled(false);
                    Toast.makeText(ProductDetailActivity.this, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                }
            } else if (extras.containsKey(ApolloService.DELETE_PRODUCT)) {
                // If the delete reply is false, the screen stays open.
                if (extras.getBoolean(ApolloService.DELETE_PRODUCT)) {
                    // ProductFragment removes the product with this id from its list.
                    ProductDetailActivity.this.setResult(RESULT_OK, new Intent().putExtra("product_key", product.getId()));
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        // Required: the receiver, updateUI and the click handler all read it without a null check.
        product = (Product) getIntent().getSerializableExtra("product_key");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleView = findViewById(R.id.titleToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productImageView = findViewById(R.id.productImageView);
        nameView = findViewById(R.id.productNameView);
        priceView = findViewById(R.id.productPriceView);
        serviceView = findViewById(R.id.serviceNameView);
        ownerNameView = findViewById(R.id.ownerNameView);
        ownerPhoneView = findViewById(R.id.ownerPhoneView);
        favoriteButton = findViewById(R.id.favoriteButton);
        editButton = findViewById(R.id.editButton);
        deleteButton = findViewById(R.id.deleteButton);
        editContainer = findViewById(R.id.editContainer);
        productImageView.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Favorites need a signed-in user; edit and delete only its owner.
        if (!UserPreferences.getTokenKey(this).equals("")) {
            favoriteButton.setVisibility(View.VISIBLE);
            // Compares as strings. For example, a stored id of "42" matches String.valueOf(42L).
            if (UserPreferences.getId(this).equals(String.valueOf(product.getUserId()))) {
                editButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
        // Fills the views from the intent's product right away, so the screen is not blank while
        // the full reply is pending.
        updateUI();

        // Registered before the signal thread starts, so a reply answering the first ready signal
        // always finds the receiver in place.
        registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
        // The service drops a ready signal that comes before it has parsed the reply, so the
        // signal repeats until the product arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isDestroyed ends the loop if the screen closes before any reply arrives. For
                // example, a reply after 120 ms means signals at about 0, 50 and 100 ms.
                while (!receivedData && !isDestroyed()) {
                    // setPackage limits the broadcast to this app's own package.
                    sendBroadcast(new Intent(ApolloService.READY_TO_RECEIVE_ACTION)
                            .putExtra(ApolloService.READY_TO_RECEIVE_KEY, true).setPackage(getPackageName()));
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not stay registered once
        // the activity is gone.
        unregisterReceiver(resultReceiver);
    }

    /**
     * Runs from onCreate with the intent's product and again on each matching info reply, setting
     * every view from the current product each time.
     */
    private void updateUI() {
        titleView.setText(product.getName());
        nameView.setText(product.getName());
        priceView.setText(product.getPrice() + " " + product.getCurrency());
        serviceView.setText(product.getServiceName());
        ownerNameView.setText(product.getUserName());
        ownerPhoneView.setText(product.getPhone());
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.shop_placeholder);
        Glide.with(this).load(Var.BASE_FENNORIX_IMAGES + product.getImagePath())
                .apply(requestOptions.dontAnimate()).into(productImageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.productImageView:
                // Nothing opens when the product has no images, and getImages must not return null
                // here.
                if (product.getImages().size() > 0) {
                    ImageDialog dialog = new ImageDialog(this, product.getImages());
                    dialog.show();
                    // The dialog window is stretched to the full screen with a transparent
                    // background, and a tap outside its content cancels it.
                    Window window = dialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setGravity(Gravity.CENTER);
                    dialog.setCanceledOnTouchOutside(true);
                }
                break;
            case R.id.favoriteButton:
                // Sends the product id as a String. Any answer comes back through the receiver's
                // ADD_TO_FAVORITE branch.
                startService(new Intent(this, ApolloService.class)
                        .putExtra("job type key", "add to favorite")
                        .putExtra("product_id", product.getId()));
                break;
            case R.id.deleteButton:
                // Unlike favorite, this sends the id parsed to a long. The answer is handled in
                // the receiver's DELETE_PRODUCT branch.
                startService(new Intent(this, ApolloService.class)
                        .putExtra("job type key", "delete product")
                        .putExtra("product_id", Long.parseLong(product.getId())));
                break;
            case R.id.editButton:
                // NewAdFragment in update mode sets this activity's result and finishes it.
                Bundle bundle = new Bundle();
                bundle.putSerializable("product_key", product);
                // The container becomes visible before the fragment is added, and addToBackStack
                // lets Back remove that fragment again.
                editContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().addToBackStack(null)
                        .add(R.id.editContainer, NewAdFragment.newInstance(bundle)).commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the edit form if it is open; otherwise leaves.
        editContainer.setVisibility(View.GONE);
        // super.onBackPressed pops the edit fragment when it is on the back stack and otherwise
        // finishes the activity.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInteraction(Bundle bundle) {
        // Child fragments report a new review here under "review_key", and it is appended to
        // whichever product the field holds at that moment.
        product.addReview((Review) bundle.getSerializable("review_key"));
    }
}
