/*
 * Shows a grid of products whose source is chosen by the argument key the fragment was created
 * with, asking ApolloService for data and rendering the results it broadcasts back. onAttach reads
 * a category, or, when there are no arguments, turns on the filter menu and requests filter
 * criteria; onCreateView registers the result receiver and starts the matching service job.
 * onViewCreated and a thread started in onResume broadcast a ready-to-receive signal until the
 * receiver has taken a result. The receiver drops broadcasts meant for another id, stores filter
 * lists, appends pages or installs a fresh adapter, and tapping a product opens its detail screen.
 */
package com.ralrivia.app.fennorix.details;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrivia.app.fennorix.MainActivity;
import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.ProductAdapter;
import com.ralrivia.app.fennorix.details.product.ProductDetailActivity;
import com.ralrivia.app.fennorix.models.Brand;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.models.City;
import com.ralrivia.app.fennorix.models.Product;
import com.ralrivia.app.fennorix.networking.ApolloService;

import java.util.List;

public class ProductFragment extends Fragment implements
        OnInteractionListener, OnPaginationListener {

    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    /**
     * Written on the main thread by the receiver and read by the polling thread from onResume,
     * which is why it is volatile; once true, that thread stops sending ready signals.
     */
    private volatile boolean receivedData = false;
    private Handler handler;
    private FrameLayout loadingLayout;
    private RelativeLayout layout;
    private Category category = null;
    private Brand brand = null;
    /**
     * Stays -1 unless the favorite_key argument was parsed; the receiver compares each FAVO USER
     * ID broadcast against it.
     */
    private long favoriteId = -1;
    /**
     * Starts at 1; onPagination increments it before each request, and the receiver overwrites it
     * with the page id of each non-empty page result.
     */
    private int pageId = 1;
    /**
     * True only when the fragment has no arguments, which also enables the filter menu and lets
     * the receiver store the filter lists.
     */
    private boolean hasFilter = false;
    /**
     * The three filter lists are filled by the receiver; the filter dialog opens only once all
     * three are non-null.
     */
    private List<City> countries;
    private List<Category> categories;
    private List<Brand> brands;

    /**
     * Request code used with startActivityForResult in onInteraction and matched in
     * onActivityResult.
     */
    private static final int OPEN_PRODUCT_REQUEST=3;

    /**
     * The bundle's keys choose the mode; passing null leaves getArguments null, which means all
     * products with the filter menu.
     */
    public static ProductFragment newInstance(Bundle bundle) {
        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setRetainInstance(true);
        // With arguments, only the category is read here; every other key is handled in
        // onCreateView.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("category_key")) {
                category = (Category) arguments.getSerializable("category_key");
            }
        }
        else {
            setHasOptionsMenu(true);
            hasFilter = true;
            // The criteria come back as broadcasts carrying get services, get brands or get
            // countries, which the receiver stores in the filter lists.
            Intent intent = new Intent(getActivity(),
                    ApolloService.class).putExtra("job type key", "GET filter criteria");
            getActivity().startService(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_product, container, false);
        layout = (RelativeLayout) root;

        recyclerView = root.findViewById(R.id.productRecyclerView);
        RecyclerView.LayoutManager manager = null;
        // Two columns in portrait, four otherwise.
        if (getActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            manager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        } else {
            manager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(manager);
        loadingLayout = root.findViewById(R.id.loadingLayout);
        handler = new Handler();
        // Registered each time a view is built and unregistered in onDestroyView, so one
        // registration exists per view.
        getActivity().registerReceiver(resultReceiver,
                new IntentFilter(ApolloService.SEND_RESULT_ACTION));

        // The first matching key wins, checked in this order; a fragment holding only category_key
        // starts no job here.
        if (getArguments() != null) {
            if (getArguments().containsKey("favorite_key")) {
                String  userId = getArguments().getString("favorite_key");
                // The id arrives as a string and Long.parseLong throws if it is not numeric; the
                // same id is sent to the service and kept for matching results.
                favoriteId = Long.parseLong(userId);
                getActivity().startService(new Intent(getActivity(), ApolloService.class)
                        .putExtra("job type key", "get products").putExtra("FAVO USER ID", favoriteId));
            }

            else if (getArguments().containsKey("brands_key")) {
                brand = (Brand) getArguments().getSerializable("brands_key");
                getActivity().startService(new Intent(getActivity(), ApolloService.class)
                        .putExtra("job type key", "get products").putExtra("brand id", Long.parseLong(brand.getId())));
            } else if (getArguments().containsKey("Search products")) {
                // Search results are already in the arguments, so receivedData is set at once and
                // the polling thread stops on its first check.
                receivedData = true;
                loadingLayout.setVisibility(View.GONE);
                List<Product> products = (List<Product>)getArguments().getSerializable("result_key");
                // An empty result gets an adapter with a null list and the no_search background
                // instead of the grid.
                if (products.size() > 0) {
                    setAdapter(products);
                }else{
                    ProductAdapter adapter = new ProductAdapter(getActivity(), null, this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setBackgroundResource(R.drawable.no_search);
                }
            }
            else if (getArguments().containsKey("ads_key")) {
                getActivity().startService(new Intent(getActivity(), ApolloService.class)
                        .putExtra("job type key", "get products").putExtra("user id", true));
            }
            else if (getArguments().containsKey("product_requests")) {
                getActivity().startService(new Intent(getActivity(), ApolloService.class)
                        .putExtra("job type key", "get_requests"));
            }
        }
        else {

            // Without arguments the first page is requested; later pages come from onPagination.
            getActivity().startService(new Intent(getActivity(), ApolloService.class)
                    .putExtra("job type key", "get all products")
                    .putExtra("page id", pageId));
        }

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One ready signal as soon as the view exists; onResume keeps repeating it.
        getActivity().sendBroadcast(new Intent(ApolloService.READY_TO_RECEIVE_ACTION)
                .putExtra("ready_to_receive_key", true));
    }

    @Override
    public void onResume() {
        super.onResume();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the signal every 50 ms until a result is taken or the fragment is
                // detached. An interrupt is only printed and the loop goes on. Since receivedData
                // is never set back to false here, a thread started by a later onResume exits at
                // once.
                while (!receivedData) {
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent(ApolloService.READY_TO_RECEIVE_ACTION)
                                .putExtra("ready_to_receive_key", true));
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                        break;
                }
            }
        });
        thread.start();
    }

    // Paired with the registration in onCreateView: a retained fragment gets a new view, and a new
    // activity, on each rotation.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(resultReceiver);
    }

    /**
     * The three overloads differ only in the extra constructor argument: none, a key, or a
     * pagination listener. Each one enables stable ids and replaces both the field and the
     * RecyclerView's adapter.
     */
    private void setAdapter(List<Product> products) {
        adapter = new ProductAdapter(getActivity(), products, this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    private void setAdapter(List<Product> products, String key) {
        adapter = new ProductAdapter(getActivity(), products, this, key);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    private void setAdapter(List<Product> products, OnPaginationListener paginationListener) {
        adapter = new ProductAdapter(getActivity(), products, this, paginationListener);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A category fragment drops broadcasts whose service id differs from its category; a
            // matching one falls through to the plain rendering at the end.
            if (category != null && extras.containsKey("service id")) {
                long id = Long.parseLong(category.getId());
                if (!(intent.getLongExtra("service id", -1) == id)) {
                    return;
                }
            }
            else if (extras.containsKey("FAVO USER ID")) {
                // For example, favoriteId 42 parsed from "42" ignores a broadcast with FAVO USER
                // ID 7. A matching result is rendered completely in this branch, with the
                // favorite_key adapter or the first_add background when the list is empty.
                if (!(extras.getLong("FAVO USER ID") == favoriteId)) {
                    return;
                }
                else {
                    receivedData = true;
                    loadingLayout.setVisibility(View.GONE);
                    List<Product> products = (List<Product>)extras.getSerializable("result_key");
                    if (products == null || products.size() == 0) {
                        recyclerView.setBackgroundResource(R.drawable.first_add);
                        ProductAdapter adapter = new ProductAdapter(getActivity(), null, ProductFragment.this);
                        recyclerView.setAdapter(adapter);
                    }
                    else {
                        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackground));
                        setAdapter(products, "favorite_key");
                    }
                    return;
                }
            }
            else if (extras.containsKey("get_requests")) {
                // Requests are shown as a plain product list below
            }
            else if (brand != null && extras.containsKey("brand id")) {
                // As with categories, a broadcast for another brand is dropped and a matching one
                // falls through to the plain rendering.
                long brandId = Long.parseLong(brand.getId());
                if (!(extras.getLong("brand id", -1) == brandId)) {
                    return;
                }
            }
            else if ((!extras.containsKey("user id") || extras.containsKey("product_id"))
                    && !(hasFilter && intent.getExtras().containsKey("Search products"))) {
                // Filter lists are stored and the method returns without touching receivedData or
                // the loading view.
                if (hasFilter && (extras.containsKey("get services") || extras.containsKey("get brands")
                        || extras.containsKey("get countries"))) {
                    if (extras.containsKey("get services")) {
                        categories = (List<Category>)intent.getSerializableExtra("result_key");
                    }
                    if (extras.containsKey("get brands")) {
                        brands = (List<Brand>)intent.getSerializableExtra("result_key");
                    }
                    if (extras.containsKey("get countries")) {
                        countries = (List<City>)intent.getSerializableExtra("result_key");
                    }
                    return;
                }
                // Page 1 installs a new adapter that calls onPagination. For example, after
                // onPagination raises pageId from 1 to 2, a result with page id 2 is appended to
                // the existing adapter. An empty page leaves pageId and the adapter as they were,
                // and a broadcast in this block without page id is dropped.
                if (extras.containsKey("page id")) {
                    receivedData = true;
                    loadingLayout.setVisibility(View.GONE);
                    List<Product> products = (List<Product>)extras.getSerializable("result_key");
                    if (products != null && products.size() > 0) {
                        pageId = extras.getInt("page id");
                        if (pageId == 1)
                            setAdapter(products, ProductFragment.this);
                        else
                            adapter.addProducts(products);
                    }
                }
                return;
            }
            // Plain rendering for category, brand, request and ads results.
            receivedData = true;
            loadingLayout.setVisibility(View.GONE);
            List<Product> products = (List<Product>) extras.getSerializable("result_key");
            if (products == null || products.size() == 0) {
                // Add your first add layout
                layout.addView(LayoutInflater.from(getActivity())
                        .inflate(R.layout.add_your_first_add_layout, layout, false));
                ProductAdapter adapter = new ProductAdapter(getActivity(), null, ProductFragment.this);
                recyclerView.setAdapter(adapter);
                Button firstAdButton = layout.findViewById(R.id.firstAdButton);
                firstAdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens MainActivity with the new-ad fragment selected.
                        Intent intent = new Intent(getActivity(), MainActivity.class)
                                .putExtra("first_add_key", MainActivity.NEW_AD_FRAGMENT);
                        startActivity(intent);
                    }
                });
            } else {
                recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackground));
                setAdapter(products);
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only called for fragments that called setHasOptionsMenu, which are those created without
        // arguments.
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_filter){
            // The dialog lists the filter criteria, so it waits until all three have arrived.
            if (countries == null || categories == null || brands == null) return true;
            FilterDialog dialog = new FilterDialog(getActivity(),this.countries,this.categories,this.brands);
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The detail activity returns the id of a product to remove from the grid; results
                // for other request codes or without RESULT_OK are ignored.
                case OPEN_PRODUCT_REQUEST: {
                    String productId = data.getStringExtra("product_key");
                    adapter.deleteProduct(productId);
                    break;
                }
            }
        }
    }

    @Override
    public void onInteraction(Bundle bundle) {
        // Two things happen per tap: a get_product_info job is started for the product, and the
        // detail activity is opened with the same bundle. The shared element is the image view
        // from adapter.getHolder(), under the transition name product_image.
        Product product = (Product)bundle.getSerializable("product_key");
        Intent intent = new Intent(getActivity(), ApolloService.class)
                .putExtra("job type key", "get_product_info").putExtra("product_id", product);
        getActivity().startService(intent);

        ImageView productImage = adapter.getHolder().getProductImageView();
        Intent productIntent = new Intent(getActivity(), ProductDetailActivity.class)
                .putExtras(bundle);
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), productImage, "product_image");
        startActivityForResult(productIntent, OPEN_PRODUCT_REQUEST, options.toBundle());
    }

    @Override
    public void onPagination() {
        // pageId is incremented before the request; the receiver later stores the page id that
        // came back.
        pageId++;
        getActivity().startService(new Intent(getActivity(),
                ApolloService.class).putExtra("job type key", "get all products")
                .putExtra("page id", pageId));
    }
}
