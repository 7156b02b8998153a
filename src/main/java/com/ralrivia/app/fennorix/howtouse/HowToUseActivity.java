/*
 * Hosts the how-to screens and keeps the last list of posts that ApolloService broadcast, so a
 * chosen post can be shown next to the others. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it listens for the activity's whole life, including while paused.
 * Taps arrive in onInteraction, which filters the stored posts and swaps in DetailedUseFragment on
 * the back stack.
 */
package com.ralrivia.app.fennorix.howtouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the how-to posts (UseFragment); a post opens DetailedUseFragment with the other posts as
 * related ones.
 */
public class HowToUseActivity extends AppCompatActivity implements OnInteractionListener {

    /**
     * Null until the first GET_POSTS reply arrives, and null again after the activity is recreated
     * until a new reply comes in.
     */
    private List<Category> posts;

    // Keeps the posts UseFragment asked for, to hand the related ones to DetailedUseFragment.
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the presence of the GET_POSTS key counts, not its value; other replies on the
            // same action are ignored.
            if (intent.getExtras().containsKey(ApolloService.GET_POSTS)) {
                posts = (List<Category>) intent.getSerializableExtra(ApolloService.RESULT_KEY);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleView = findViewById(R.id.titleToolbar);
        titleView.setText(R.string.drawer_how_to_use);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding one here would stack a second.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.useContainer, UseFragment.newInstance()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    @Override
    public void onInteraction(Bundle bundle) {
        Category category = (Category) bundle.getSerializable("category_key");
        List<Category> related = new ArrayList<>();
        // Keeps every post whose id differs from the chosen one: posts "1", "2", "3" with "2"
        // chosen give related "1", "3". If no reply has arrived yet, related stays empty.
        if (posts != null) {
            for (Category post : posts) {
                if (!post.getId().equals(category.getId()))
                    related.add(post);
            }
        }
        // The incoming bundle is extended and reused as the fragment's arguments, so
        // DetailedUseFragment gets both the category and the related list. The cast holds because
        // ArrayList is Serializable.
        bundle.putSerializable("related key", (Serializable) related);
        getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.useContainer, DetailedUseFragment.newInstance(bundle)).commit();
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
