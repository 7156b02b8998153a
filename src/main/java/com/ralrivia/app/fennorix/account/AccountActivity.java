/*
 * Sets the locale, starts crash reporting and builds a toolbar titled with the create-account
 * label, then places AccountFragment in the account container. The toolbar's up arrow behaves like
 * Back.
 */
package com.ralrivia.app.fennorix.account;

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
 * Hosts AccountFragment, which creates the account and finishes this activity on success.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is inflated, so whatever it changes in
        // the application context is already in place for them.
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's built-in title is blanked because the visible title is the separate
        // titleToolbar text view.
        toolbar.setTitle("");
        TextView titleView = findViewById(R.id.titleToolbar);
        titleView.setText(R.string.label_create_account);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing AccountFragment, and adding one here would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.accountContainer, new AccountFragment()).commit();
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
