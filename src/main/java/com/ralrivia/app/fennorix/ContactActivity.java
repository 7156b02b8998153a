/*
 * Runs the contact screen and ties its broadcast receiver to the activity lifecycle. onCreate
 * registers resultReceiver and onDestroy unregisters it, so confirmations are only delivered while
 * this activity exists. onClick handles two views. The map preview opens a map intent built from
 * the same latitude/longitude pair that produced the preview image. The send button checks that
 * all four form fields are non-empty before it hands a Contact to ApolloService. The button also
 * anchors every snackbar, so it must be found before the receiver can fire.
 */
package com.ralrivia.app.fennorix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrivia.app.fennorix.models.Contact;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.views.BTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Contact screen: shows a static map preview and a contact form. The message is sent by starting
 * ApolloService, and the outcome comes back as a SEND_RESULT_ACTION broadcast.
 */
public class ContactActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView staticMapView, twitterView, youtubeView, instagramView, facebookView;
    TextInputEditText nameEdit, emailEdit, phoneEdit, messageEdit;
    Button sendMessageButton;
    /**
     * Both Utils.getStaticMap and Utils.getMapIntent take the coordinates as strings, so the
     * preview image and the opened map always use this same pair.
     */
    String latitude = "24.4";
    String longitude = "46.71667";

    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A confirmation appears only when the broadcast carries a "contact_id" extra whose
            // value contains "sent". Any other result broadcast is ignored silently, so a failed
            // send shows nothing here.
            if (intent.getExtras().containsKey("contact_id")) {
                if (intent.getStringExtra("contact_id").contains("sent")) {
                    Snackbar snackbar = Snackbar.make(sendMessageButton, R.string.message_sent, Snackbar.LENGTH_LONG);
                    // Snackbar styling is the same as in onClick's validation error:
                    // primary-colour background and white action text.
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ContactActivity.this, R.color.colorPrimary));
                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.show();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the stored locale are set before super.onCreate and setContentView, so the
        // layout is inflated with them.
        setTheme(R.style.AppTheme_NoActionBar);
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);
        /*####### SetUp the Action Bar and the back button ###*/
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        BTextView title = findViewById(R.id.titleToolbar);
        title.setText(R.string.contact_us_nav);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        staticMapView = findViewById(R.id.staticMapView);
        instagramView = findViewById(R.id.instagramView);
        facebookView = findViewById(R.id.facebookView);
        twitterView = findViewById(R.id.twitterView);
        youtubeView = findViewById(R.id.youtubeView);
        nameEdit = findViewById(R.id.nameContactEdit);
        emailEdit = findViewById(R.id.emailContactEdit);
        phoneEdit = findViewById(R.id.phoneContactEdit);
        messageEdit = findViewById(R.id.messageContactEdit);
        sendMessageButton = findViewById(R.id.sendMessageButton);
        sendMessageButton.setOnClickListener(this);
        String url = Utils.getStaticMap(latitude, longitude);
        // Glide loads the map URL asynchronously and cross-fades it into the preview once it
        // arrives.
        Glide.with(this).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(staticMapView);
        staticMapView.setOnClickListener(this);
        // Registered last in onCreate and paired with unregisterReceiver in onDestroy; registering
        // elsewhere without moving the unregister call would break that pairing.
        registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so the activity is not kept by the system after it
        // is destroyed.
        unregisterReceiver(resultReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.staticMapView:
                startActivity(Utils.getMapIntent(latitude, longitude));
                break;
            case R.id.sendMessageButton:
                String name = nameEdit.getEditableText().toString();
                String email = emailEdit.getEditableText().toString();
                String phone = phoneEdit.getEditableText().toString();
                String message = messageEdit.getEditableText().toString();
                // All four fields must be non-empty; whitespace is not trimmed, so a name of " "
                // passes. For example, name "A", email "", phone "1", message "hi" fails on email
                // and shows the error snackbar.
                if (!name.equals("") && !email.equals("") && !message.equals("") && !phone.equals("")) {
                    Contact contact = new Contact(name, email, message);
                    contact.setPhone(phone);
                    // The job type value "send message" is also the extra key that holds the Contact.
                    Intent intent = new Intent(this, ApolloService.class);
                    intent.putExtra("job type key", "send message");
                    intent.putExtra("send message", contact);
                    // Sending is asynchronous: no feedback is shown at this point on success, and
                    // the confirmation comes later through resultReceiver.
                    startService(intent);
                } else {
                    Snackbar snackbar = Snackbar.make(sendMessageButton, R.string.error_sign_up, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back key; the superclass result is still returned
        // afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
