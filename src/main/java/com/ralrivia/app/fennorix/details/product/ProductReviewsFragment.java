/*
 * Shows a product's reviews in a vertical list and, for users with a stored token, lets them post
 * a new comment. The review list and product id arrive as fragment arguments from newInstance and
 * are read back in onCreateView. Sending a comment starts ApolloService with an "add comment" job,
 * passes the new Review to the host's OnInteractionListener and appends it to the adapter straight
 * away. The send button's tint follows whether the input holds text.
 */
package com.ralrivia.app.fennorix.details.product;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.ReviewAdapter;
import com.ralrivia.app.fennorix.models.Review;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.UserPreferences;

import java.io.Serializable;
import java.util.List;

public class ProductReviewsFragment extends Fragment {
    /**
     * Argument keys shared by newInstance and onCreateView; both sides must use the same
     * constants.
     */
    private static final String REVIEWS_KEY = "review_key";
    private static final String PRODUCT_KEY = "product_key";
    RecyclerView recyclerView;
    TextInputEditText commentEdit;
    TextView writeCommentView;
    FloatingActionButton sendCommentButton;
    TextInputLayout commentLayout;
    ReviewAdapter adapter;
    private long productId;
    private OnInteractionListener listener;

    /**
     * The cast to Serializable throws ClassCastException if the given List implementation is not
     * Serializable.
     */
    public static ProductReviewsFragment newInstance(List<Review> reviewList, long productId) {
        ProductReviewsFragment fragment = new ProductReviewsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(REVIEWS_KEY, (Serializable) reviewList);
        bundle.putLong(PRODUCT_KEY, productId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener is set only when the host implements OnInteractionListener; otherwise it stays
        // null.
        if (context instanceof OnInteractionListener) {
            listener = (OnInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_reviews, container, false);
        // Arguments exist only when the fragment was built through newInstance; getArguments()
        // would otherwise return null here.
        productId = getArguments().getLong(PRODUCT_KEY);

        recyclerView = rootView.findViewById(R.id.reviewsRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        commentEdit = rootView.findViewById(R.id.textInputComment);
        writeCommentView = rootView.findViewById(R.id.writeCommentView);
        sendCommentButton = rootView.findViewById(R.id.sendCommentButton);
        commentLayout = rootView.findViewById(R.id.textinput);

        // With an empty stored token, the button, input layout and prompt are all hidden, so no
        // comment can be sent.
        if (UserPreferences.getTokenKey(getActivity()).equals("")) {
            sendCommentButton.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            writeCommentView.setVisibility(View.GONE);
        }

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Primary colour when the field holds any text, grey when it is empty, which
                // includes right after the field is cleared on send.
                if (!TextUtils.isEmpty(s)) {
                    sendCommentButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
                } else {
                    sendCommentButton.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                }
            }
        });

        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentText = commentEdit.getEditableText().toString();
                // An empty field makes the click do nothing: no service call and no list change.
                if (!TextUtils.isEmpty(commentText)) {
                    // The comment text travels under the "comment id" extra together with the
                    // product id read in onCreateView.
                    Intent intent = new Intent(getActivity(), ApolloService.class);
                    intent.putExtra("job type key", "add comment");
                    intent.putExtra("comment id", commentText);
                    intent.putExtra("product_id", productId);
                    getActivity().startService(intent);

                    // A local Review with the fixed id 100 and the user's stored names, built so
                    // it can be shown at once without waiting on the service.
                    Review review = new Review(100L, commentText, UserPreferences.getLastNameKey(getActivity()), UserPreferences.getFirstNameKey(getActivity()));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("review_key", review);
                    // Requires a host implementing OnInteractionListener, since listener is used
                    // here without a null check; the review is sent under "review_key", the same
                    // string as REVIEWS_KEY.
                    listener.onInteraction(bundle);

                    // adapter is assigned at the end of onCreateView, before any click can reach
                    // this line.
                    adapter.addItem(review);

                    // Clearing the text fires afterTextChanged, which turns the button grey again.
                    commentEdit.getEditableText().clear();
                }
            }
        });

        // Unchecked cast; the list is the one newInstance stored.
        List<Review> reviewList = (List<Review>) getArguments().getSerializable(REVIEWS_KEY);
        adapter = new ReviewAdapter(getActivity(), reviewList);
        // Stable ids make RecyclerView rely on the adapter's getItemId values being unique per
        // item.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
