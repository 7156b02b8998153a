/*
 * Shows a list of reviews in a RecyclerView, one review_card row each, with the reviewer's photo,
 * full name and review text. onCreateViewHolder inflates a row and the holder looks up its three
 * views once; onBindViewHolder then fills them from the review at that position, loading the photo
 * with Glide. The adapter keeps the list it was given rather than a copy, so addItem and the
 * caller share one list.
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

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.models.Review;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {

    /**
     * Same list object the constructor received; addItem appends to it directly.
     */
    private List<Review> reviews;
    private Context context;

    public ReviewAdapter(Context context, List<Review> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.review_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.user_profile_photo_black);
        Review review = reviews.get(position);
        // The photo URL is the shared base plus the review's relative image path; the placeholder
        // shows until the load finishes, and dontAnimate skips the fade.
        Glide.with(context).load(Var.BASE_FENNORIX_IMAGES + review.getImagePath()).apply(requestOptions.dontAnimate()).into(holder.userProfileImage);
        // First and last name are joined with one space, giving for example "Ana Ruiz".
        holder.userNameView.setText(review.getFirstName() + " " + review.getLastName());
        holder.userReviewView.setText(review.getBody());
    }

    public void addItem(Review review) {
        reviews.add(review);
        // Rebinds every visible row, not only the new last one.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return reviews.get(position).getId();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws no rows.
        if (reviews == null)
            return 0;
        return reviews.size();
    }

    class ReviewViewHolder extends RecyclerView.ViewHolder {

        ImageView userProfileImage;

        TextView userReviewView;

        TextView userNameView;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            userProfileImage = itemView.findViewById(R.id.userProfileImage);
            userReviewView = itemView.findViewById(R.id.userReviewView);
            userNameView = itemView.findViewById(R.id.userNameView);
        }
    }
}
