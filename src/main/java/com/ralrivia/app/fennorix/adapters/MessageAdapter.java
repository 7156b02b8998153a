/*
 * Renders chat messages from one card layout, deciding per item whether a bubble is the current
 * user's by comparing the message's user id with the id given at construction. Gravity, background
 * and text colour are set on every bind in both branches, so a recycled bubble never keeps the
 * look of its previous message. addMessage appends a new message and notifies only the inserted
 * row.
 */
package com.ralrivia.app.fennorix.adapters;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.models.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat bubbles: the current user's messages on the end side in the primary colour, the other
 * user's on the start side. A bubble is at most three quarters of the given width.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private List<Message> messages;

    private int width;

    private long currentUserId;

    public MessageAdapter(List<Message> messages, int width, long currentUserId) {
        // A chat with no history starts empty and grows through addMessage.
        this.messages = messages != null ? messages : new ArrayList<Message>();
        this.width = width;
        this.currentUserId = currentUserId;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        Message message = messages.get(position);
        boolean own = message.getUser_id() == currentUserId;
        holder.layout.setGravity(own ? Gravity.END : Gravity.START);
        holder.messageView.setText(message.getMessage());
        holder.messageView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                own ? R.color.colorPrimary : R.color.messageBubbleOther));
        holder.messageView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                own ? R.color.colorTextLight : R.color.colorText));
        // A non-positive width leaves the max width the layout defines. For example, a width of
        // 1080 caps each bubble at 1080 * 3 / 4 = 810 pixels, with integer division rounding down.
        if (width > 0)
            holder.messageView.setMaxWidth(width * 3 / 4);
    }

    public void addMessage(Message message) {
        messages.add(message);
        // The new message is last, so after the add its index is size - 1. For example, 4 messages
        // become 5 and row 4 is announced as inserted.
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        // Message ids act as stable ids only when stable ids are enabled on this adapter.
        return messages.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        TextView messageView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // The card's root view must be a LinearLayout, or this cast throws ClassCastException.
            layout = (LinearLayout) itemView;
            messageView = itemView.findViewById(R.id.messageView);
        }
    }
}
