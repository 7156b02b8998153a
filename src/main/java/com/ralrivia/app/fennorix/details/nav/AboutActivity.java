/*
 * Sets the locale and starts crash reporting, then shows the about layout under a toolbar titled
 * with the drawer's about label. The toolbar's up arrow acts as Back.
 */
package com.ralrivia.app.fennorix.details.nav;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Static about screen; the text lives in the layout.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The built-in title is cleared because the visible title is the titleToolbar text view.
        toolbar.setTitle("");
        TextView titleView = findViewById(R.id.titleToolbar);
        titleView.setText(R.string.drawer_about);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar here because setSupportActionBar ran just
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow's id. Back closes this activity, and returning true
        // marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
