/*
 * Lists products as cards showing name, price with currency, and an image loaded by Glide from the
 * images base URL. The three constructors share one base: one also stores a key naming the list,
 * and another stores an OnPaginationListener that is asked for more items when the last row binds.
 * New pages are appended with addProducts. A tap records the holder, so the caller can fetch its
 * image view for a shared-element transition, and then sends the Product under "product_key".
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
import com.ralrivia.app.fennorix.details.OnPaginationListener;
import com.ralrivia.app.fennorix.models.Product;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private Context context;

    private List<Product> products;

    private OnInteractionListener listener;

    private OnPaginationListener paginationListener;

    private String key;

    /**
     * Null until the first click, then the last clicked holder. RecyclerView may rebind that
     * holder to another product after scrolling.
     */
    private ProductViewHolder clickedHolder;

    public ProductAdapter(Context context, List<Product> products, OnInteractionListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
    }

    /**
     * The key names the list shown, e.g. "favorite_key" for the favorites.
     */
    public ProductAdapter(Context context, List<Product> products, OnInteractionListener listener, String key) {
        this(context, products, listener);
        this.key = key;
    }

    /**
     * Asks the pagination listener for the next page when the last item is shown.
     */
    public ProductAdapter(Context context, List<Product> products, OnInteractionListener listener, OnPaginationListener paginationListener) {
        this(context, products, listener);
        this.paginationListener = paginationListener;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        Product product = products.get(position);
        holder.nameView.setText(product.getName());
        // Price and currency are joined with one space; for example, price 25 and currency "USD"
        // show as "25 USD".
        holder.priceView.setText(product.getPrice() + " " + product.getCurrency());
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.shop_placeholder);
        Glide.with(context).load(Var.BASE_FENNORIX_IMAGES + product.getImagePath()).apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);
        // This fires each time the last row binds, including when the same row rebinds after
        // scrolling back, so the listener can be called more than once per page. After addProducts
        // grows the list, the new last row triggers the next request.
        if (paginationListener != null && position == products.size() - 1)
            paginationListener.onPagination();
    }

    @Override
    public long getItemId(int position) {
        // Ids must parse as decimal longs, or this throws NumberFormatException.
        return Long.parseLong(products.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    public void addProducts(List<Product> newProducts) {
        // Appends to the list given to the constructor, so that list must be non-null and
        // modifiable. notifyDataSetChanged then redraws every row.
        products.addAll(newProducts);
        notifyDataSetChanged();
    }

    public void deleteProduct(String productId) {
        // Removes only the first product whose id matches and then stops. An id that is not in the
        // list changes nothing.
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getId().equals(productId)) {
                products.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * The holder of the last clicked product, whose image is the shared transition element.
     */
    public ProductViewHolder getHolder() {
        return clickedHolder;
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;

        TextView nameView;

        TextView priceView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.productImageView);
            nameView = itemView.findViewById(R.id.productNameView);
            priceView = itemView.findViewById(R.id.productPriceView);
            itemView.setOnClickListener(this);
        }

        public ImageView getProductImageView() {
            return imageView;
        }

        @Override
        public void onClick(View v) {
            // Set before the listener runs, so getHolder already returns this holder during the
            // listener call.
            clickedHolder = this;
            listener.onInteraction(Utils.putSerializableOnInteraction("product_key", products.get(getAdapterPosition())));
        }
    }
}
