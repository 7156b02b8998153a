/*
 * Binds Category items to category cards, each with a name and an image loaded by Glide from the
 * images base URL plus the item's relative path. A tap sends the item under "category_key".
 * getItemId reports each category's id parsed as a long, which the RecyclerView uses only when
 * stable ids are enabled on this adapter.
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
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Services, and the how-to posts, which also travel as Category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;

    private List<Category> categories;

    private OnInteractionListener listener;

    public CategoryAdapter(Context context, List<Category> categories, OnInteractionListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.nameView.setText(category.getName());
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.shop_placeholder);
        // Glide.with(context) ties the request to that context's lifecycle, so when the context is
        // an activity, loads stop once it is destroyed.
        Glide.with(context).load(Var.BASE_FENNORIX_IMAGES + category.getImagePath()).apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
    }

    @Override
    public long getItemId(int position) {
        // Long.parseLong throws NumberFormatException when an id is null or not a plain decimal
        // number. For example, "12" gives 12, but "12a" throws.
        return Long.parseLong(categories.get(position).getId());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return categories != null ? categories.size() : 0;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;

        TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.categoryImageView);
            nameView = itemView.findViewById(R.id.categoryNameView);
            // Each holder is its own click listener, so one listener object is created per view,
            // not per bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The host may not listen (a host that is no OnInteractionListener).
            if (listener != null)
                listener.onInteraction(Utils.putSerializableOnInteraction("category_key", categories.get(getAdapterPosition())));
        }
    }
}
