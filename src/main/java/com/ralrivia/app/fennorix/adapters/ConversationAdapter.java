/*
 * Lists conversations as cards, each showing the conversation's username, a preview line and a
 * photo loaded with Glide from the images base URL. Tapping a card passes that Conversation to the
 * host listener under Var.CONVERSATION_KEY, found by the holder's current adapter position.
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
import com.ralrivia.app.fennorix.models.Conversation;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {

    private Context context;

    private List<Conversation> conversations;

    private OnInteractionListener listener;

    public ConversationAdapter(Context context, List<Conversation> conversations, OnInteractionListener listener) {
        this.context = context;
        this.conversations = conversations;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself. The parent still
        // supplies the layout params used during inflation.
        return new ConversationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        holder.userNameView.setText(conversation.getUsername());
        holder.previewView.setText(conversation.getPreview());
        // Uses the black user-profile placeholder instead of the shop placeholder used by the
        // product-style adapters.
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.user_profile_photo_black);
        // dontAnimate drops Glide's transition, so a recycled card switches straight from
        // placeholder to photo without a fade.
        Glide.with(context).load(Var.BASE_FENNORIX_IMAGES + conversation.getPhoto())
                .apply(requestOptions.dontAnimate()).into(holder.userProfileImage);
    }

    @Override
    public int getItemCount() {
        return conversations != null ? conversations.size() : 0;
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView userProfileImage;

        TextView userNameView;

        TextView previewView;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            userProfileImage = itemView.findViewById(R.id.userProfileImage);
            userNameView = itemView.findViewById(R.id.userNameView);
            previewView = itemView.findViewById(R.id.previewView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is called without a null check, so the constructor must receive a
            // non-null listener.
            listener.onInteraction(Utils.putSerializableOnInteraction(Var.CONVERSATION_KEY, conversations.get(getAdapterPosition())));
        }
    }
}
