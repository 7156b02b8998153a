/*
 * A single-screen activity that sets the locale, starts crash reporting, inflates the walkthrough
 * layout and wires one button. All of its navigation happens in that button's listener.
 */
package com.ralrivia.app.fennorix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralrivia.app.fennorix.utilities.Shared;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * First-run screen. Start clears the first-run flag and opens MainActivity with the extras
 * SplashActivity collected for it.
 */
public class WalkthroughActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.applyLocale(getApplicationContext());
        setContentView(R.layout.activity_walkthrough);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        // Fabric.with starts the Crashlytics kit built just above, so crashes after this point are
        // reported.
        Fabric.with(fabric);

        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Shared(WalkthroughActivity.this).setFirstTime();
                // putExtras(getIntent()) copies the whole extras bundle of the incoming intent.
                // finish() then removes this screen, so Back from MainActivity does not come back
                // here.
                startActivity(new Intent(WalkthroughActivity.this, MainActivity.class).putExtras(getIntent()));
                finish();
            }
        });
    }
}
