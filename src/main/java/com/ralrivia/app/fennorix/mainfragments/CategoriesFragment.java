/*
 * Shows categories in a two-column grid backed by ApolloService. The list comes from the arguments
 * bundle, or, when none was passed, from a "get services" job started in onResume. Pull-to-refresh
 * and a regained connection reported by MainActivity also start jobs. Results return as broadcasts
 * with the service's result action, and the isLoaded flag together with the refresh spinner
 * decides whether a broadcast replaces the grid. Tapping a category starts a "get products" job
 * for its id and opens DetailsActivity with the tapped item's bundle.
 */
package com.ralrivia.app.fennorix.mainfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrivia.app.fennorix.MainActivity;
import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.CategoryAdapter;
import com.ralrivia.app.fennorix.details.DetailsActivity;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.networkutils.ConnectStateChangeListener;

import java.util.List;

public class CategoriesFragment extends Fragment implements OnInteractionListener, ConnectStateChangeListener {
    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefreshLayout;
    private List<Category> categories;
    private View categoryView;
    /**
     * True once the grid holds a list; it is set false whenever a new fetch is requested, so the
     * next matching broadcast is accepted.
     */
    private boolean isLoaded = false;
    FragmentCreatedListener<List<Category>> fragmentListener;

    public CategoriesFragment() {
        // Required empty public constructor
    }

    public static CategoriesFragment newInstance(Bundle bundle)
    {
        CategoriesFragment categoryFragment = new CategoriesFragment();
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Override
    public void onAttach(Context context) {
        // Arguments are read here, before onCreateView, so a list passed in is ready when the
        // adapter is first built.
        super.onAttach(context);
        if (getArguments() != null) {
            categories = (List<Category>) getArguments().getSerializable("category_key");
        }
        if (context instanceof FragmentCreatedListener)
        {
            fragmentListener = (FragmentCreatedListener<List<Category>>) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        SwipeRefreshLayout rootView = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_categories, container, false);
        swipeRefreshLayout = rootView;
        // Showing the spinner matters: the receiver accepts a result while isRefreshing() is true,
        // even after the grid is loaded.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Start getting info from the network
                swipeRefreshLayout.setRefreshing(true);
                Intent getIntent = new Intent(getActivity(), ApolloService.class);
                getIntent.putExtra("job type key", "refresh services");
                getActivity().startService(getIntent);

            }
        });
        recyclerView = rootView.findViewById(R.id.categoryRecyclerView);
        // Two columns, so for example six categories fill three rows.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Register the receiver
        getActivity().registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
       // The receiver registered just above stays active until onDestroy. A list from the
       // arguments counts as loaded; otherwise the grid starts with an adapter built on null data
       // until the "get services" result arrives.
       if (categories != null)
       {
           isLoaded = true;
       }
        // Set up the adapter

        setAdapter(categories);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connectivity callbacks come only from MainActivity; under any other host
        // onConnectedListener is never registered.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.addConnectionStateListener(this);
        }
        // A fetch starts on every resume while no list has been received, and isLoaded is cleared
        // so that the result is accepted.
        if (categories == null)
        {
            Intent getServicesIntent = new Intent(getActivity(), ApolloService.class);
            getServicesIntent.putExtra("job type key", "get services");
            getActivity().startService(getServicesIntent);
            isLoaded = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // With the listener removed while paused, a connection regained during that time triggers
        // no reload.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.removeConnectionStateListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister the receiver
        getActivity().unregisterReceiver(resultReceiver);
    }

    private void setAdapter(List<Category> categoryList) {
        CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), categoryList, this);
        // Stable ids let RecyclerView match item views to the adapter's item ids across updates;
        // fixed size tells it the grid's own size does not depend on its contents.
        categoryAdapter.setHasStableIds(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    public void onInteraction(Bundle bundle) {
        Category category = (Category) bundle.getSerializable("category_key");
        Intent detailsIntentGetExtraInfoFirst =
                new Intent(getActivity(), ApolloService.class)
                .putExtra("job type key", "get products")
                .putExtra("service id", Long.parseLong(category.getId()));
        // Start the service
        getActivity().startService(detailsIntentGetExtraInfoFirst);

        Intent detailsIntent = new Intent(getActivity(), DetailsActivity.class);
        detailsIntent.putExtras(bundle);
        startActivity(detailsIntent);
    }

    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other jobs share the same action, so only broadcasts for the "get services" job are
            // handled.
            if (!intent.getExtras().containsKey("get services")) {
                return;
            }
            // if the categories fragment is loaded then check if it's refreshing
            if (!isLoaded || swipeRefreshLayout.isRefreshing()) {
                // A result is taken when nothing is loaded yet or a pull-to-refresh is running;
                // otherwise it is dropped, so a broadcast nobody asked for does not replace the
                // grid.
                isLoaded = true;
                swipeRefreshLayout.setRefreshing(false);
                categories = (List<Category>) intent.getSerializableExtra("result_key");
                setAdapter(categories);
            }
        }
    };

    @Override
    public void onConnectedListener() {
        Intent getIntentForReload = new Intent(getActivity(), ApolloService.class);
        getIntentForReload.putExtra("job type key", "get services");
        getActivity().startService(getIntentForReload);
        isLoaded = false;
    }
}
