/*
 * Shows a list of image paths as cards, each loaded with Glide from the images base URL plus the
 * path, with the shop placeholder and a cross-fade. Items take no taps and the adapter holds no
 * listener.
 */
package com.ralrivia.app.fennorix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * One full-width image per item, from the server's relative storage paths.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private Context context;

    /**
     * Each path is appended directly to BASE_FENNORIX_IMAGES; for example, "p/1.jpg" loads
     * BASE_FENNORIX_IMAGES + "p/1.jpg". Nothing is inserted between them, so any separating slash
     * must already be in one of the two.
     */
    private List<String> images;

    public ImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.shop_placeholder);
        // Glide's into() cancels any earlier request on this recycled view before starting the new
        // one.
        Glide.with(context).load(Var.BASE_FENNORIX_IMAGES + images.get(position)).apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return images != null ? images.size() : 0;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
