/*
 * Lists the shops or workshops of the City passed in the "city_key" extra, picking which by the
 * stored map filter type. The activity acts as the adapter's OnInteractionListener: a row's bundle
 * is forwarded unchanged as the extras of a ShopActivity. Crashlytics is started through Fabric on
 * creation, and the toolbar's home button goes back.
 */
package com.ralrivia.app.fennorix.details.shops;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.adapters.ShopsAdapter;
import com.ralrivia.app.fennorix.models.City;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CityActivity extends AppCompatActivity implements OnInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        // Crashlytics is set up with debuggable(true) each time the activity is created.
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titleView = findViewById(R.id.titleToolbar);

        // The launching intent must carry a City under "city_key"; if it is missing, getTitle
        // fails on null.
        City city = (City) getIntent().getSerializableExtra("city_key");
        titleView.setText(city.getTitle());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.cityRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        ShopsAdapter adapter = null;

        // 0 lists shops, 1 lists workshops
        int type = Utils.getMapFilterType(this);
        // Any filter value other than 0 or 1 leaves adapter null, so the RecyclerView receives no
        // adapter and shows nothing.
        if (type == 0)
            adapter = new ShopsAdapter(this, city.getShops(), this);
        else if (type == 1)
            adapter = new ShopsAdapter(this, city.getWorkshops(), this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called by ShopsAdapter, which received this activity as its listener; the row's bundle
     * becomes ShopActivity's extras as is.
     */
    @Override
    public void onInteraction(Bundle bundle) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
