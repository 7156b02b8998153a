/*
 * Shows the conversation with one other user and sends new messages to them. On creation it asks
 * ApolloService for the message history with that user; the reply comes back as a broadcast that
 * resultReceiver handles, and only while the activity sits between onResume and onPause. Sending
 * builds a local Message with a counter id, starts a "create_message" service job and appends the
 * message to the adapter. If no history has arrived yet, setAdapter(null) makes an empty adapter
 * first, and a later history reply replaces that adapter.
 */
package com.ralrivia.app.fennorix.details.shops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.MessageAdapter;
import com.ralrivia.app.fennorix.models.Message;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.UserPreferences;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class MessageActivity extends AppCompatActivity {

    private RecyclerView messagesRecycler;
    private FloatingActionButton sendMessageButton;
    private TextInputEditText messageEdit;

    private String username;
    private long otherId;
    /**
     * Sent with every create_message request; nothing in this class assigns it after this initial
     * -1.
     */
    private long conversationId = -1;
    /**
     * Local ids for messages sent from this screen: the first gets 1000, the next 1001, and so on.
     */
    private long idCount = 1000;

    private MessageAdapter adapter;

    /**
     * Replies are told apart by which key is present in the broadcast extras; a reply carrying
     * "user id" holds the message list under "result_key".
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle.containsKey("user id")) {
                List<Message> messages = (List<Message>) intent.getSerializableExtra("result_key");
                setAdapter(messages);
            } else if (bundle.containsKey("create_message")) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and before the layout is inflated.
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        username = getIntent().getStringExtra("username key");
        TextView titleView = findViewById(R.id.titleToolbar);
        titleView.setText(username);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // -1 when the launching intent has no "other user id key" extra; that value is still sent
        // to the service.
        otherId = getIntent().getLongExtra("other user id key", -1);

        // Starts the history request; the result arrives through resultReceiver, not as a return
        // value.
        Intent intent = new Intent(this, ApolloService.class);
        intent.putExtra("job type key", "get messages with");
        intent.putExtra("user id", otherId);
        startService(intent);

        messagesRecycler = findViewById(R.id.messagesRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        messagesRecycler.setLayoutManager(layoutManager);

        sendMessageButton = findViewById(R.id.sendMessageButton);
        messageEdit = findViewById(R.id.messageEdit);

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field makes the click do nothing.
                if (TextUtils.isEmpty(messageEdit.getEditableText()))
                    return;

                // Without this, a send made before the history reply would have no adapter to add
                // to.
                if (adapter == null)
                    setAdapter(null);

                Message message = new Message(idCount);
                idCount++;

                message.setMessage(messageEdit.getEditableText().toString());

                // Long.parseLong throws NumberFormatException if the stored user id is not a plain
                // number.
                message.setUser_id(Long.parseLong(UserPreferences.getId(MessageActivity.this)));
                message.setUsername(UserPreferences.getFirstNameKey(MessageActivity.this));

                Intent serviceIntent = new Intent(MessageActivity.this, ApolloService.class);
                // The text goes under the "message id" key, addressed by conversationId and the
                // other user's id.
                serviceIntent.putExtra("job type key", "create_message")
                        .putExtra("conversation_id", conversationId)
                        .putExtra("message id", message.getMessage())
                        .putExtra("user id", otherId);
                startService(serviceIntent);

                // The message is shown immediately; the input field is left as it is.
                adapter.addMessage(message);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregisterReceiver in onPause, so broadcasts are handled only while the
        // activity is in the foreground.
        registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(resultReceiver);
    }

    /**
     * Each call builds a new adapter and swaps out the old one, dropping any messages added to it
     * locally. The width passed is 0 if the RecyclerView has not been laid out yet.
     */
    private void setAdapter(List<Message> messages) {
        adapter = new MessageAdapter(
                messages,
                messagesRecycler.getWidth(), Long.parseLong(UserPreferences.getId(MessageActivity.this)));
        adapter.setHasStableIds(true);
        messagesRecycler.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true so the home press is consumed here and not passed to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
