/*
 * Binds a list of Brand items to brand cards in a RecyclerView, loading each logo with Glide from
 * the images base URL plus the brand's relative path. A tap on a card passes the tapped Brand to
 * the host's OnInteractionListener, wrapped by Utils.putSerializableOnInteraction under
 * "brands_key". The list is kept by reference, so changes to it appear only after the caller
 * notifies the adapter.
 */
package com.ralrivia.app.fennorix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.models.Brand;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {

    private Context context;

    private List<Brand> brands;

    private OnInteractionListener listener;

    public BrandAdapter(Context context, List<Brand> brands, OnInteractionListener listener) {
        this.context = context;
        this.brands = brands;
        this.listener = listener;
    }

    @NonNull
    @Override
    public BrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BrandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BrandViewHolder holder, int position) {
        Brand brand = brands.get(position);
        holder.nameView.setText(brand.getName());
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.shop_placeholder);
        // The shop placeholder shows while the image loads, and the cross-fade blends the loaded
        // image over it. Because holders are recycled, Glide's into() also cancels any earlier
        // load still aimed at this ImageView.
        Glide.with(context).load(Var.BASE_FENNORIX_IMAGES + brand.getImagePath()).apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the RecyclerView shows nothing instead of failing.
        return brands != null ? brands.size() : 0;
    }

    class BrandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;

        TextView nameView;

        public BrandViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.brandImageView);
            nameView = itemView.findViewById(R.id.brandNameView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current position in the list, which stays
            // correct after insertions or removals that did not rebind this holder.
            listener.onInteraction(Utils.putSerializableOnInteraction("brands_key", brands.get(getAdapterPosition())));
        }
    }
}
