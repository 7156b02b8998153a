/*
 * Hosts one detail screen, chosen by which key the launching intent's extras contain, and puts the
 * matching fragment in the detail container with a title in the toolbar's own text view. Most keys
 * show a ProductFragment given the same extras; "brands_key" shows BrandsFragment instead. When a
 * brand is picked, onInteraction swaps in that brand's products on the back stack, and the back
 * and up actions pop it and restore the brands title.
 */
package com.ralrivia.app.fennorix.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.models.Brand;
import com.ralrivia.app.fennorix.models.Category;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.views.BTextView;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class DetailsActivity extends AppCompatActivity implements OnInteractionListener {

    BTextView titleView;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, so it runs before any view here is
        // inflated.
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        final Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)           // Enables Crashlytics debugger
                .build();
        Fabric.with(fabric);
        Bundle args = getIntent().getExtras();

        titleView = findViewById(R.id.titleToolbar);
        toolbar = findViewById(R.id.toolbar);
        // The default title is blanked; titles are shown in titleView instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the earlier fragment itself, so one is added
        // only on a fresh start.
        if (args != null && savedInstanceState == null) {
            Fragment fragment = null;
            // Keys are checked in this order and the first match wins; if none matches, nothing is
            // added and the container stays empty.
            if (args.containsKey("category_key")) {
                Category c = (Category) args.getSerializable("category_key");
                titleView.setText(c.getName());
                fragment = ProductFragment.newInstance(args);
            } else if (args.containsKey("favorite_key")) {
                setTitle(R.string.favorite_profile);
                titleView.setText(R.string.favorite_profile);
                fragment = ProductFragment.newInstance(args);
            } else if (args.containsKey("brands_key")) {
                titleView.setText(R.string.brands_nav);
                fragment = BrandsFragment.newInstance();
            } else if (args.containsKey("ads_key")) {
                fragment = ProductFragment.newInstance(args);
                titleView.setText(R.string.my_ads_profile);
            } else if (args.containsKey("all_ads_key")) {
                titleView.setText(R.string.all_ads);
                // All ads get a ProductFragment with no arguments at all, unlike the other product
                // screens.
                fragment = ProductFragment.newInstance(null);
            }
            else if (args.containsKey("Search products")) {
                titleView.setText(R.string.search_results);
                fragment = ProductFragment.newInstance(args);
            }
            else if(args.containsKey("product_requests")){
                titleView.setText(R.string.product_requests);
                fragment = ProductFragment.newInstance(args);
            }
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().add(R.id.detailFragmentContainer, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only a brand's products are on the back stack: back from them shows the brands again.
        if (!isFinishing()) titleView.setText(R.string.brands_nav);
    }

    @Override
    public void onInteraction(Bundle args) {
        // The bundle must carry a Brand under "brands_key"; the same bundle becomes the new
        // ProductFragment's arguments.
        Brand brand = (Brand) args.getSerializable("brands_key");
        titleView.setText(brand.getName());
        getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.detailFragmentContainer, ProductFragment.newInstance(args)).commit();
    }
}
