/*
 * Settings screen that wires a language button, a notification switch and two links. The language
 * button opens a LanguageDialog with this activity as its listener; when the dialog reports back,
 * the whole task is cleared and restarted at MainActivity. The FAQ and terms buttons each open
 * WebViewActivity with a URL from Var. The switch shows the value stored by Shared and writes each
 * change through Utils.
 */
package com.ralrivia.app.fennorix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrivia.app.fennorix.details.nav.WebViewActivity;
import com.ralrivia.app.fennorix.utilities.Shared;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.Var;
import com.ralrivia.app.fennorix.utilities.views.BTextView;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, OnDialogResultListener {
    private TextView languageButton;
    private Switch notificationSwitch;
    private TextView faqButton;
    private TextView termsAndCondButton;

    /**
     * Called by LanguageDialog. finishAffinity closes this activity and those below it in the
     * task, so MainActivity then starts as a fresh screen instead of returning to an old stack.
     */
    @Override
    public void onDialogResult() {
        finishAffinity();
        startActivity(new Intent(this, MainActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the locale is applied before the layout is inflated.
        Utils.applyLocale(getApplicationContext());
        setContentView(R.layout.activity_settings);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Toolbar toolbar = findViewById(R.id.toolbar);
        BTextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(R.string.settings_nav);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        languageButton = findViewById(R.id.languageSettingButton);

        notificationSwitch = findViewById(R.id.notificationSwitch);
        faqButton = findViewById(R.id.faqButton);
        termsAndCondButton = findViewById(R.id.termsAndCondButton);
        languageButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        termsAndCondButton.setOnClickListener(this);
        // The stored state is set before the listener is attached, so this initial value is not
        // written back through Utils.setNotificationChecked.
        notificationSwitch.setChecked(new Shared(this).getNotification());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setNotificationChecked(SettingsActivity.this, isChecked);
            }
        });

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.languageSettingButton:
                LanguageDialog languageDialog = new LanguageDialog(this);
                languageDialog.setListener(this);
                languageDialog.show();
                break;
            case R.id.faqButton:
                Intent intent = new Intent(this, WebViewActivity.class);
                // WebViewActivity reads the page URL under the "webView key" extra; the terms case
                // below uses the same key.
                intent.putExtra("webView key", Var.getFaqUrl(this));
                startActivity(intent);
                break;
            case R.id.termsAndCondButton:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("webView key", Var.getTerms(this));
                startActivity(intent2);
        }

    }
}
