/*
 * Screen for changing an existing profile that shows one of two forms, picked by the "update key"
 * string extra: "edit_key" loads the profile form and requests the city list, while "password key"
 * loads the password form. Each form's submit button builds a partial User and sends it to
 * ApolloService under the "update profile" job. Answers come back through a broadcast receiver
 * registered only between onResume and onPause, and a successful update shows a toast and closes
 * the screen. Crash reporting is set up before the layout is set.
 */
package com.ralrivia.app.fennorix.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.models.City;
import com.ralrivia.app.fennorix.models.User;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.crashlytics.android.Crashlytics;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class UpdateProfileActivity extends AppCompatActivity {
    private FrameLayout layout;
    private SearchableSpinner citySpinner;
    /**
     * Cities in server order; setAdapter puts a blank entry in front of them, so spinner position
     * p maps to mCities index p - 1.
     */
    private List<City> mCities;

    //edits
    private TextInputEditText phoneEdit, addressEdit, aboutEdit;
    private TextInputEditText oldPassEdit, newPassEdit, confirmNewPassEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)  // Enable crashlytics debugging mode
                .build();
        Fabric.with(fabric);
        setContentView(R.layout.activity_update_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.titleToolbar)).setText(R.string.edit_profile);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        layout = findViewById(R.id.updateContainer);
        // For any other value of the extra the container stays empty and no listener is set.
        if (getIntent().getStringExtra("update key").equals("edit_key")) {
            layout.addView(LayoutInflater.from(UpdateProfileActivity.this).inflate(R.layout.update_profile, layout, false));
            // The form's views are looked up only after addView, because until then they are not
            // part of the activity's view tree.
            phoneEdit = findViewById(R.id.phoneEdit);
            addressEdit = findViewById(R.id.phAddressEdit);
            aboutEdit = findViewById(R.id.aboutEdit);
            citySpinner = findViewById(R.id.citySpinner);
            submitButton = findViewById(R.id.submitButton);
            Intent cityIntent = new Intent(UpdateProfileActivity.this, ApolloService.class);
            cityIntent.putExtra("job type key", "get_all_cities");
            startService(cityIntent);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only fields the user filled in are set on the User, so blank ones stay
                    // unset; the request is sent only if at least one field or a city was given,
                    // otherwise the click does nothing.
                    boolean readyToUpdate = false;
                    User user = new User();
                    if (!TextUtils.isEmpty(phoneEdit.getEditableText())) {
                        readyToUpdate = true;
                        user.setPhone(phoneEdit.getEditableText().toString());
                    }
                    if (!TextUtils.isEmpty(addressEdit.getEditableText())) {
                        readyToUpdate = true;
                        user.setPhysicalAddress(addressEdit.getEditableText().toString());
                    }
                    if (!TextUtils.isEmpty(aboutEdit.getEditableText())) {
                        readyToUpdate = true;
                        user.setAbout(aboutEdit.getEditableText().toString());
                    }
                    // Position 0 is the blank entry, meaning no city chosen; for example position
                    // 3 selects mCities.get(2).
                    if (citySpinner.getSelectedItemPosition() != 0) {
                        readyToUpdate = true;
                        user.setCity(Long.parseLong(mCities.get(citySpinner.getSelectedItemPosition() - 1).getId()));
                    }
                    if (readyToUpdate) {
                        Intent intent = new Intent(UpdateProfileActivity.this, ApolloService.class);
                        intent.putExtra("job type key", "update profile");
                        intent.putExtra("user id", user);
                        startService(intent);
                    }
                }
            });

        } else if (getIntent().getStringExtra("update key").equals("password key")) {
            layout.addView(LayoutInflater.from(UpdateProfileActivity.this).inflate(R.layout.change_pass_layout, layout, false));
            oldPassEdit = findViewById(R.id.oldPassEdit);
            newPassEdit = findViewById(R.id.newPassEdit);
            confirmNewPassEdit = findViewById(R.id.confirmPasswordEdit);
            submitButton = findViewById(R.id.submitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = new User();
                    // All three password fields need six or more characters and the confirmation
                    // must equal the new password; if any check fails nothing is sent and no
                    // message is shown.
                    if (!TextUtils.isEmpty(oldPassEdit.getEditableText()) && oldPassEdit.getEditableText().length() >= 6) {
                        if (!TextUtils.isEmpty(newPassEdit.getEditableText()) && newPassEdit.getEditableText().length() >= 6) {
                            if (!TextUtils.isEmpty(confirmNewPassEdit.getEditableText()) && confirmNewPassEdit.getEditableText().length() >= 6) {
                                if (confirmNewPassEdit.getEditableText().toString().equals(newPassEdit.getEditableText().toString())) {
                                    user.setPassword(newPassEdit.getEditableText().toString());
                                    // Old and new passwords travel together in the same User, sent
                                    // under the same job name as the profile edit.
                                    user.setOldPassword(oldPassEdit.getEditableText().toString());
                                    Intent intent = new Intent(UpdateProfileActivity.this, ApolloService.class);
                                    intent.putExtra("job type key", "update profile");
                                    intent.putExtra("user id", user);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void setAdapter(List<City> cities) {
        List<String> citiesNames = new ArrayList<>();
        // The leading empty string keeps position 0 as the no-change choice that the edit form
        // skips.
        citiesNames.add("");
        for (City city : cities) {
            citiesNames.add(city.getTitle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, citiesNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(resultReceiver);
    }

    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The job name arrives as an extras key; for "update profile" that key also carries
            // the boolean outcome, and for cities "result_key" holds the serialized list.
            if (intent.getExtras().containsKey("update profile")) {
                // false when the server refused the change, e.g. for a wrong old password
                if (intent.getBooleanExtra("update profile", false)) {
                    Toast.makeText(UpdateProfileActivity.this, R.string.info_updated, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(UpdateProfileActivity.this, R.string.failed_to_update, Toast.LENGTH_LONG).show();
                }
            } else if (intent.getExtras().containsKey("get_all_cities")) {
                mCities = (List<City>) intent.getSerializableExtra("result_key");
                // Replacing mCities and the adapter together keeps the position-minus-one mapping
                // valid.
                setAdapter(mCities);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
