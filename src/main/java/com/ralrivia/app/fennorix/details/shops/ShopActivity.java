/*
 * Shows a shop's or workshop's details, starting from a Shop passed in the launching intent and
 * asking ApolloService for the full record. onCreate starts the service, and the receiver
 * (registered in onResume, unregistered in onPause) takes a result whose id matches, keeps the
 * image list already known, then hands off to updateUI. updateUI loads the main image with Glide
 * and fills the text views. The loading overlay is hidden by showUI, which the isLoadingFinished
 * flag lets through only once: when the image is ready or after 1.5 seconds, whichever comes
 * first. Tapping the phone places a call, tapping the image opens a full-screen gallery, and the
 * message button opens a chat only for a signed-in user.
 */
package com.ralrivia.app.fennorix.details.shops;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.CategoryAdapter;
import com.ralrivia.app.fennorix.adapters.ProductAdapter;
import com.ralrivia.app.fennorix.details.ImageDialog;
import com.ralrivia.app.fennorix.details.product.ProductDetailActivity;
import com.ralrivia.app.fennorix.models.Product;
import com.ralrivia.app.fennorix.models.Shop;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.UserPreferences;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class ShopActivity extends AppCompatActivity implements OnInteractionListener, View.OnClickListener {
    /**
     * Keys for inflateAdditionalLayout that pick which extra section to build; only ADS_ADDITIONAL
     * is used here, from showUI.
     */
    private static final String ADS_ADDITIONAL = "ads";
    private static final String SERVICES_ADDITIONAL = "service";
    private FrameLayout progressLayout;
    private Button sendMessageButton;
    /**
     * Starts as the shop from the launching intent and is replaced by each matching service
     * result, with the earlier image list copied onto it.
     */
    private Shop mShop;
    private ImageView shopImageView;
    private TextView phoneView, addressView, shopNameView, descriptionView, titleView;
    private LinearLayout additionalLayout;
    /**
     * Products from the latest result; showUI reads it to decide whether to add the ads grid.
     */
    private List<Product> products;
    /**
     * Numeric form of the shop's id, parsed in onCreate and compared with the id in each result
     * broadcast; -1 only until then.
     */
    private long id = -1;
    /**
     * Makes sure the Glide callback and the timeout fallback in updateUI call showUI only once
     * between them.
     */
    private boolean isLoadingFinished = false;
    /**
     * Request code that onRequestPermissionsResult matches to know the answer is for the phone
     * call.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        final Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        // The activity needs the "shop_key" extra; a shop id that is not a number makes
        // Long.parseLong throw here.
        mShop = (Shop) getIntent().getSerializableExtra("shop_key");
        id = Long.parseLong(mShop.getId());
        Intent intent = new Intent(ShopActivity.this, ApolloService.class);
        // Type 0 is fetched as a shop and type 1 as a workshop, each under its own id key; any
        // other type sends an intent with neither key.
        if (mShop.getType() == 0) {
            // The receiver tells the two kinds of result apart by which id key ("SHOP ID" or
            // "workshop id") the broadcast carries.
            intent.putExtra("job type key", "get shop info").putExtra("SHOP ID", mShop.getId());

        } else if (mShop.getType() == 1) {
            intent.putExtra("job type key", "get workshop info").putExtra("workshop id", mShop.getId());

        }
        startService(intent);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Left empty so that only the custom titleToolbar view shows the shop name.
        toolbar.setTitle("");
        titleView = findViewById(R.id.titleToolbar);
        titleView.setText(mShop.getTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looks up views and wires click listeners, so it must run after setContentView.
        init();
    }

    private void init() {
        progressLayout = findViewById(R.id.progressLayout);
        sendMessageButton = findViewById(R.id.sendMessageButton);
        sendMessageButton.setOnClickListener(this);
        shopImageView = findViewById(R.id.shopImageView);
        shopNameView = findViewById(R.id.shopNameView);
        phoneView = findViewById(R.id.phoneNumberView);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the permission is granted at install, so the call is placed
                // straight away.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(ShopActivity.this,
                            Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ShopActivity.this,
                                Manifest.permission.READ_CONTACTS)) {

                            // The answer arrives in onRequestPermissionsResult; if it is a grant,
                            // the call is placed there.
                            ActivityCompat.requestPermissions(ShopActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    MY_PERMISSIONS_REQUEST_PHONE_CALL);

                        }
                    } else {
                        // ACTION_CALL dials at once without the dialer screen, which is why
                        // CALL_PHONE must be held first.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mShop.getPhone()));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mShop.getPhone()));
                    startActivity(intent);

                }
            }
        });
        addressView = findViewById(R.id.addressView);
        descriptionView = findViewById(R.id.descriptionView);
        additionalLayout = findViewById(R.id.additionalLayout);
        shopImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery gets the shop's image list; after show() its window is stretched to
                // full screen with a transparent background and closes on an outside touch.
                final ImageDialog dialog = new ImageDialog(ShopActivity.this, mShop.getImages());
                dialog.show();
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ColorDrawable color = new ColorDrawable();
                color.setColor(Color.TRANSPARENT);
                window.setBackgroundDrawable(color);
                window.setGravity(Gravity.CENTER);
                dialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_CALL:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked once more just before the call; if it is not held,
                    // the method returns without calling.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mShop.getPhone()));
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Results are only received while the activity is in the foreground; a broadcast sent
        // while it is paused is missed. This pairs with the unregister in onPause.
        IntentFilter intentFilter = new IntentFilter(ApolloService.SEND_RESULT_ACTION);
        registerReceiver(resultReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(resultReceiver);
    }

    //inflate the layout of additional views feature, ads or service
    private void inflateAdditionalLayout(String additionalType) {
        LayoutInflater inflater = LayoutInflater.from(this);
        RecyclerView recyclerView;
        RecyclerView.Adapter adapter = null;


        // Inflated with attachToRoot false and added by hand, so the section is appended below any
        // views already in additionalLayout.
        View additionalView = inflater.inflate(R.layout.additional_shop_layout, additionalLayout, false);
        additionalLayout.addView(additionalView);
        TextView textView = additionalView.findViewById(R.id.additionalTextView);
        recyclerView = additionalView.findViewById(R.id.additionalRecyclerView);
        // Two-column vertical grid; nested scrolling is off so the grid moves with the page
        // instead of scrolling on its own.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        // The services grid gets a null list, while the ads grid shows the products from the last
        // result.
        if (additionalType.equals(SERVICES_ADDITIONAL)) {
            adapter =new CategoryAdapter(this,null,this);
            textView.setText(R.string.services);
        } else if (additionalType.equals(ADS_ADDITIONAL)) {
            adapter = new ProductAdapter(this, products, this);
            textView.setText(R.string.ads);
        }

        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);
    }


    /**
     * Accepts a result only when its id equals the field id. For example, a shop opened with id
     * "42" gives id 42, so a broadcast with "SHOP ID" 42 updates the screen while one with 7 is
     * ignored. "workshop id" is checked before "SHOP ID".
     */
    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle.containsKey("workshop id")) {
                if (bundle.getLong("workshop id") == id) {
                    // The fetched record's images are replaced by the list from the launching
                    // intent, so the gallery keeps the images known at launch.
                    List<String> imagePath = mShop.getImages();
                    mShop = (Shop) bundle.getSerializable("result_key");
                    mShop.setImages(imagePath);
                    updateUI();

                } else {
                    return;
                }
            } else if (bundle.containsKey("SHOP ID")) {
                if (bundle.getLong("SHOP ID") == id) {
                    List<String> imagePath = mShop.getImages();
                    mShop = (Shop) bundle.getSerializable("result_key");
                    mShop.setImages(imagePath);
                    updateUI();
                } else {
                    return;
                }
            } else {
                return;
            }


        }
    };

    private void updateUI() {
        // The placeholder shows until the image loads, and stays if it fails.
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.shop_placeholder);
        String path;
        // Falls back to the owner's image when the shop has no image path; either path is appended
        // to the image base URL.
        if (mShop.getImagePath() == null) {
            path = mShop.getUserImagePath();
        } else path = mShop.getImagePath();
        Glide.with(this)
                .load(Var.BASE_FENNORIX_IMAGES + path)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; the overlay is then
                        // hidden only by the timer below.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Whichever comes first, this callback or the timer, sets the flag and
                        // calls showUI; the other then does nothing.
                        if (!isLoadingFinished) {
                            isLoadingFinished = true;
                            showUI();
                        }

                        return false;
                    }
                })
                .into(shopImageView);
        // Fallback so a slow or failed image still clears the overlay: if the image is ready at
        // 400 ms, showUI runs then; if it fails, showUI runs at 1500 ms.
        progressLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLoadingFinished) {
                    isLoadingFinished = true;
                    showUI();
                }
            }
        }, 1500);
        shopNameView.setText(mShop.getTitle());
        phoneView.setText(mShop.getPhone());
        addressView.setText(mShop.getAddress());
        descriptionView.setText(mShop.getAbout());
        // Set after showUI may already be scheduled, but showUI reads products only in a posted
        // runnable that runs after this method returns.
        products = mShop.getProducts();
    }

    private void showUI() {
        // Waits another second before hiding the overlay, so an image ready at 400 ms reveals the
        // page at 1400 ms and the timeout case at 2500 ms.
        progressLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
                sendMessageButton.setVisibility(View.VISIBLE);
                // The ads grid is added only when the result has at least one product; since
                // showUI runs once, it is added at most once.
                if (products != null && products.size() > 0) {
                    inflateAdditionalLayout(ADS_ADDITIONAL);
                }
            }
        }, 1000);
    }

    @Override
    public void onInteraction(Bundle bundle) {
        // The bundle must hold the chosen product under "product_key"; the same bundle is
        // forwarded to ProductDetailActivity while the service fetches that product.
        Product product = (Product) bundle.getSerializable("product_key");
        Intent service = new Intent(this, ApolloService.class)
                .putExtra("job type key", "get_product_info")
                .putExtra("product_id", product);
        startService(service);
        Intent intent = new Intent(this, ProductDetailActivity.class).putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Menu Selector
        switch (item.getItemId()) {
            // Both the framework home id and the app's homeAsUp id act as back.
            case android.R.id.home:
            case R.id.homeAsUp:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendMessageButton) {
            // An empty stored token means the user is not signed in, so a snackbar asks them to
            // sign in instead of opening the chat.
            if (!UserPreferences.getTokenKey(this).equals("")) {
                // The recipient's user id comes from the shop in the launching intent, not from
                // the refreshed mShop.
                startActivity(new Intent(this, MessageActivity.class)
                        .putExtra("username key", mShop.getTitle())
                        .putExtra("other user id key", Long.valueOf(((Shop) getIntent().getSerializableExtra("shop_key")).getUserId())));
            } else {
                Snackbar snackbar = Snackbar
                        .make(v, R.string.sign_first, Snackbar.LENGTH_LONG);

                // The snackbar is styled with the primary colour as background and white action
                // text.
                snackbar
                        .getView()
                        .setBackgroundColor(ContextCompat
                                .getColor(this, R.color.colorPrimary));

                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();

            }


        }

    }


}
