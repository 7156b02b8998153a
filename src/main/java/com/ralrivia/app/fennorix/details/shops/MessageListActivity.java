/*
 * Fetches the user's conversations from ApolloService each time the screen comes to the front and
 * rebuilds the list from the broadcast reply. onResume registers the result receiver before
 * starting the "get messages" job, and onPause unregisters it, so replies are handled only while
 * the activity is in the foreground. The receiver acts only on replies flagged with
 * CONVERSATION_ID and builds a fresh ConversationAdapter. A tapped row comes back through
 * onInteraction, which opens MessageActivity with that conversation's username and other user id.
 */
package com.ralrivia.app.fennorix.details.shops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.ConversationAdapter;
import com.ralrivia.app.fennorix.models.Conversation;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

/**
 * Lists the signed-in user's conversations; a conversation opens MessageActivity with the other
 * user.
 */
public class MessageListActivity extends AppCompatActivity implements OnInteractionListener {

    private RecyclerView recyclerView;

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The conversations reply is tagged with CONVERSATION_ID = true.
            if (intent.getBooleanExtra(ApolloService.CONVERSATION_ID, false)) {
                List<Conversation> conversations = (List<Conversation>) intent.getSerializableExtra(ApolloService.RESULT_KEY);
                // Each reply swaps in a whole new adapter instead of updating the old one, so the
                // list always matches the latest reply. The activity is passed both as the context
                // and as the listener that receives row taps.
                recyclerView.setAdapter(new ConversationAdapter(MessageListActivity.this, conversations, MessageListActivity.this));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, ahead of any layout or string loading.
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleView = findViewById(R.id.titleToolbar);
        titleView.setText(R.string.menu_messages);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.conversationsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before startService means the reply cannot arrive before something is
        // listening.
        registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
        // Asked again on every return, so previews include messages just sent.
        startService(new Intent(this, ApolloService.class).putExtra("job type key", "get messages"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(resultReceiver);
    }

    @Override
    public void onInteraction(Bundle bundle) {
        // The bundle must hold a Conversation under CONVERSATION_KEY; without it, conversation is
        // null and the next statement throws NullPointerException.
        Conversation conversation = (Conversation) bundle.getSerializable(Var.CONVERSATION_KEY);
        startActivity(new Intent(this, MessageActivity.class)
                .putExtra(Var.USERNAME_KEY, conversation.getUsername())
                .putExtra(Var.OTHER_USER_ID_KEY, conversation.getOtherId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
