/*
 * Shows one category in detail: its HTML body as styled text, its image fetched with Glide, and a
 * horizontal strip of related categories. Both the category and the related list are read from the
 * arguments bundle given to newInstance, under the keys "category_key" and "related key". A caller
 * must therefore put both Serializable values in the bundle before the view is created. Taps in
 * the strip go to the hosting activity when it implements OnInteractionListener.
 */
package com.ralrivia.app.fennorix.howtouse;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.CategoryAdapter;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class DetailedUseFragment extends Fragment{
    RecyclerView recyclerView;
    TextView useDetailsView;
    ImageView useImageView;
    CategoryAdapter categoryAdapter;
    OnInteractionListener listener;
    /**
     * Stores the given bundle as the fragment's arguments, so it survives recreation and is read
     * back in onCreateView.
     */
    public static DetailedUseFragment newInstance(Bundle bundle)
    {
        DetailedUseFragment fragment = new DetailedUseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an activity that implements the interface is kept; otherwise listener stays null
        // and is handed as null to the adapter.
        if (getActivity() instanceof OnInteractionListener)
        {
            listener = (OnInteractionListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detailed_use, container, false);
        recyclerView = rootView.findViewById(R.id.useRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        useDetailsView = rootView.findViewById(R.id.useDetailsView);
        useImageView = rootView.findViewById(R.id.useImageView);
        Category category = (Category) getArguments().getSerializable("category_key");
        List<Category> relatedCategories = (List<Category>) getArguments().getSerializable("related key");
        // Setup for RecyclerView
        setupAdapter(relatedCategories);
        // FROM_HTML_MODE_COMPACT needs API 24, so older devices fall back to the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            useDetailsView.setText(Html.fromHtml(category.getBody(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            useDetailsView.setText(Html.fromHtml(category.getBody()));
        }
        recyclerView.setLayoutManager(layoutManager);
        // The image URL is the shared base prefix followed by the category's relative image path.
        Glide.with(getActivity()).load(Var.BASE_FENNORIX_IMAGES + category.getImagePath())
                .transition(DrawableTransitionOptions.withCrossFade()).into(useImageView);
        return rootView;
    }


    /**
     * Builds a new adapter on each call, wired to the listener captured in onAttach.
     */
    private void setupAdapter(List<Category> data)
    {
        categoryAdapter = new CategoryAdapter(getActivity(),data, listener);
        recyclerView.setAdapter(categoryAdapter);
    }
}
