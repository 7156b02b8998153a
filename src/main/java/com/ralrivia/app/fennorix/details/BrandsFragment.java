/*
 * Shows brands in a three-column grid, fetched through ApolloService rather than loaded here.
 * onCreateView registers a broadcast receiver for the service's result action and then starts the
 * service with a "get brands" job. When the matching broadcast arrives, the receiver builds a
 * BrandAdapter from the delivered list. The listener taken from the host in onAttach is handed to
 * that adapter, so brand taps can reach the activity.
 */
package com.ralrivia.app.fennorix.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.BrandAdapter;
import com.ralrivia.app.fennorix.models.Brand;
import com.ralrivia.app.fennorix.networking.ApolloService;

import java.util.List;

public class BrandsFragment extends Fragment {

    OnInteractionListener listener;
    RecyclerView recyclerView;

    public BrandsFragment() {
        // Required empty public constructor
    }

    public static BrandsFragment newInstance() {
        BrandsFragment fragment = new BrandsFragment();
        return fragment;
    }

    /**
     * Any result broadcast from the service reaches this receiver; only one whose extras hold a
     * "get brands" key is used, and its list is read from "result_key".
     */
    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data.containsKey("get brands")) {
                setAdapter((List<Brand>) intent.getSerializableExtra("result_key"));
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null when the host does not implement the callback.
        if (context instanceof OnInteractionListener) {
            listener = (OnInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brands, container, false);

        recyclerView = rootView.findViewById(R.id.brandsRecyclerView);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Registered before the service starts, so the reply cannot arrive while nothing is
        // listening.
        getActivity().registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));

        Intent service = new Intent(getActivity(), ApolloService.class);
        service.putExtra("job type key", "get brands");
        getActivity().startService(service);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView
        getActivity().unregisterReceiver(resultReceiver);
    }

    /**
     * Each result builds a new adapter, replacing any earlier one.
     */
    private void setAdapter(List<Brand> brands) {
        BrandAdapter adapter = new BrandAdapter(getActivity(), brands, listener);
        recyclerView.setAdapter(adapter);
    }
}
