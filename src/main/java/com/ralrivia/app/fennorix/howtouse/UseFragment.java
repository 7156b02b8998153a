/*
 * Lists posts vertically, fetched through ApolloService rather than loaded here. Each view
 * creation starts the service with job type "get posts" and first shows an adapter with no data.
 * The result comes back as a broadcast carrying the service's result action, and the receiver
 * swaps in a new adapter with that list. The receiver is registered only between onResume and
 * onPause, so a result broadcast sent while the fragment is paused is not seen.
 */
package com.ralrivia.app.fennorix.howtouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.CategoryAdapter;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.networking.ApolloService;

import java.util.List;

public class UseFragment extends Fragment {
    RecyclerView recyclerView;
    CategoryAdapter categoryAdapter;
    OnInteractionListener listener;

    public static UseFragment newInstance()
    {
        return new UseFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof OnInteractionListener)
        {
            listener = (OnInteractionListener) getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_use, container, false);
        recyclerView = rootView.findViewById(R.id.useRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        Intent getIntent = new Intent(getActivity(), ApolloService.class);
        getIntent.putExtra("job type key", "get posts");
        getActivity().startService(getIntent);
        // Placeholder adapter with null data until the broadcast arrives; taps go to the host
        // activity captured in onAttach.
        categoryAdapter = new CategoryAdapter(getActivity(), null, listener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(categoryAdapter);
        return rootView;
    }

    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Several jobs share the result action, so only broadcasts whose extras hold the "get
            // posts" key are treated as post results and the rest are ignored.
            if (!intent.getExtras().containsKey("get posts"))
            {
                return;
            }
            // The posts list arrives as a Serializable extra under "result_key".
            List<Category> posts = (List<Category>) intent
                    .getSerializableExtra("result_key");
            setupAdapter(posts);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never left registered while
        // paused.
        getActivity().unregisterReceiver(resultReceiver);
    }

    private void setupAdapter(List<Category> data)
    {
        categoryAdapter = new CategoryAdapter(getActivity(),data, listener);
        recyclerView.setAdapter(categoryAdapter);
    }
}
