/*
 * Shows shops in a RecyclerView, each row holding the shop's title and an image loaded with Glide.
 * Binding picks the image source: the user image path when it is set, otherwise the shop's own
 * image path. Each row's holder registers itself as that row's click listener, and a tap sends the
 * tapped shop, wrapped by Utils under "shop_key", to the OnInteractionListener supplied at
 * construction.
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
import com.ralrivia.app.fennorix.models.Shop;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ShopsAdapter extends RecyclerView.Adapter<ShopsAdapter.ShopViewHolder> {

    private Context context;

    private List<Shop> shops;

    /**
     * Receives every row tap; it is called without a null check, so a listener must be given.
     */
    private OnInteractionListener listener;

    public ShopsAdapter(Context context, List<Shop> shops, OnInteractionListener listener) {
        this.context = context;
        this.shops = shops;
        this.listener=listener;
    }

    @NonNull
    @Override
    public ShopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShopViewHolder holder, int position) {
        Shop shop = shops.get(position);
        holder.nameView.setText(shop.getTitle());
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.shop_placeholder);
        String path;
        // A non-null user image path wins: a shop with both paths set shows the user image, and
        // one with only an image path shows that.
        if(shop.getUserImagePath()!=null)
            path=shop.getUserImagePath();
        else
            path=shop.getImagePath();
        // Unlike the review rows, this load cross-fades from the placeholder to the image.
        Glide.with(context).load(Var.BASE_FENNORIX_IMAGES+path).apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return shops != null ? shops.size() : 0;
    }

    class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;

        TextView nameView;

        public ShopViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.shopNameView);
            imageView = itemView.findViewById(R.id.shopImageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the list, so the lookup matches
            // the shop now bound to this holder.
            listener.onInteraction(Utils.putSerializableOnInteraction("shop_key", shops.get(getAdapterPosition())));
        }
    }
}
