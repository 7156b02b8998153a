/*
 * Sets the locale and starts crash reporting, adds a toolbar whose up arrow acts as Back, and
 * loads one URL from the launching intent into a WebView.
 */
package com.ralrivia.app.fennorix.details.nav;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Shows the page whose URL arrives under Var.WEBVIEW_KEY (the FAQ or the terms).
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.applyLocale(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar title stays blank; unlike the other screens, no titleToolbar text is set
        // here.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The URL must be present under Var.WEBVIEW_KEY, and the activity loads that string as
        // given, without checks.
        webView.loadUrl(getIntent().getStringExtra(Var.WEBVIEW_KEY));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Back leaves the activity; it does not step back through the WebView's page history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
