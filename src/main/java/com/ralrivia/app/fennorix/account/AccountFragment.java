/*
 * Sign-up form that collects a new user's details, checks them locally and hands them to
 * ApolloService as a User under the "create new user" job. When its view is created it also asks
 * the same service for all cities. Both answers arrive through one broadcast receiver, which tells
 * them apart by an extras key and is live only between onResume and onPause. Radio-group listeners
 * keep the gender and account-type flags in fields that onSignUp reads later, and the city
 * spinner's listener maps its position into mCities. The sign-in button's colour is animated to
 * black when a submission starts and back when it is rejected locally or by the server.
 */
package com.ralrivia.app.fennorix.account;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralrivia.app.fennorix.OnInteractionListener;
import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.models.City;
import com.ralrivia.app.fennorix.models.User;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends Fragment implements OnInteractionListener, View.OnClickListener {
    private TextInputEditText firstNameEdit;
    private TextInputEditText lastNameEdit;
    private TextInputEditText emailEdit;
    private TextInputEditText phoneEdit;
    private TextInputEditText passwordEdit;
    private TextInputEditText confirmPassword;
    private TextInputEditText addressEdit;
    private TextInputEditText aboutEdit;
    private Button signInButton;
    private RadioGroup userType;
    private RadioGroup userGender;
    private City selectedCity;
    private SearchableSpinner citySpinner;
    /**
     * Both type flags start true, a combination onSignUp rejects, so sign-up is refused until one
     * of the three type buttons has been checked.
     */
    private boolean shop = true;
    private boolean workshop = true;
    /**
     * Starts as male, so an untouched gender group submits "Male".
     */
    private boolean male = true;

    /**
     * Filled from the cities broadcast in the same order as the spinner's entries, so a spinner
     * position is a direct index into it.
     */
    private List<City> mCities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        firstNameEdit = rootView.findViewById(R.id.firstNameEdit);
        lastNameEdit = rootView.findViewById(R.id.surnameEdit);
        emailEdit = rootView.findViewById(R.id.EmailEdit);
        phoneEdit = rootView.findViewById(R.id.phoneEdit);
        addressEdit = rootView.findViewById(R.id.phAddressEdit);
        aboutEdit = rootView.findViewById(R.id.aboutEdit);
        passwordEdit = rootView.findViewById(R.id.passwordEdit);
        confirmPassword = rootView.findViewById(R.id.confirmPasswordEdit);
        signInButton = rootView.findViewById(R.id.signInButton);
        signInButton.setOnClickListener(this);
        userGender = rootView.findViewById(R.id.userGender);
        userType = rootView.findViewById(R.id.userTypeRadioGroup);
        // Keeps male in step with the checked gender button; any other id leaves it unchanged.
        userGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.femaleRadio:
                        male = false;
                        break;
                    case R.id.maleRadio:
                        male = true;
                        break;
                }
            }
        });
        // Each type button sets exactly one combination: store is shop only, workshop is workshop
        // only, and the plain user button clears both.
        userType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.storeTypeButton:
                        shop = true;
                        workshop = false;
                        break;
                    case R.id.workshopTypeButton:
                        shop = false;
                        workshop = true;
                        break;
                    case R.id.userTypeButton:
                        shop = false;
                        workshop = false;
                        break;
                }
            }
        });
        citySpinner = rootView.findViewById(R.id.citySpinner);
        citySpinner.setTitle(getString(R.string.select_a_city));
        // The city list is requested each time the view is created; the spinner stays empty until
        // the receiver gets the "get_all_cities" answer and calls setAdapter.
        Intent cityIntent = new Intent(getActivity(), ApolloService.class);
        cityIntent.putExtra("job type key", "get_all_cities");
        getActivity().startService(cityIntent);

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No offset is applied because setAdapter adds no placeholder entry ahead of the
                // cities.
                selectedCity = mCities.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so service results are only handled while the
        // fragment is resumed.
        getActivity().registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(resultReceiver);
    }

    BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service echoes the job name as an extras key; "result_key" then holds a status
            // string for sign-up and a serialized list of City for the city request.
            if (intent.getExtras().containsKey("create new user")) {
                String result = intent.getStringExtra("result_key");
                Log.d("Account", result);
                // Any result string containing "created" counts as success and closes the host
                // activity, leaving the button black.
                if (result.contains("created")) {
                    getActivity().finish();
                } else {
                    // Phone is tested before email, so a message mentioning both shows the phone
                    // toast; every rejection here turns the button back from black.
                    if (result.contains("phone")) {
                        Toast.makeText(context, R.string.this_phone_is_already_taken, Toast.LENGTH_SHORT).show();
                    } else if (result.contains("email")) {
                        Toast.makeText(context, R.string.this_email_is_already_taken, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.error_sign_up, Toast.LENGTH_SHORT).show();
                    }
                    revealToPrimary();
                }
            } else if (intent.getExtras().containsKey("get_all_cities")) {
                List<City> cities = (List<City>) intent.getSerializableExtra("result_key");
                mCities = cities;
                List<String> citiesNames = new ArrayList<>();
                for (City city : cities) {
                    citiesNames.add(city.getTitle());
                }
                setAdapter(citiesNames);
            }
        }
    };

    private void setAdapter(List<String> cityNames) {
        // Entries are city titles only; the matching City objects are kept in mCities for the
        // selection listener.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, cityNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
    }

    @Override
    public void onInteraction(Bundle extras) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signInButton:
                onSignUp();
                break;
        }
    }

    /**
     * Animates the button to black with a 700 ms circular reveal from its centre; the background
     * is changed before start so the new colour grows outward. Example: left 100, right 300, top
     * 50, bottom 150 give cx 200 and cy 100; with width 200 and height 100, dx is max(200, 0) =
     * 200, dy is max(100, 0) = 100, and the radius is hypot(200, 100) ≈ 223.6.
     */
    private void revealToBlack() {
        // get the center for the clipping circle
        int cx = (int) ((signInButton.getLeft() + signInButton.getRight()) / 2f);
        int cy = (int) ((signInButton.getTop() + signInButton.getBottom()) / 2f);

        // get the final radius for the clipping circle
        int dx = Math.max(cx, signInButton.getWidth() - cx);
        int dy = Math.max(cy, signInButton.getHeight() - cy);
        float finalRadius = (float) Math.hypot(dx, dy);

        Animator anim = ViewAnimationUtils.createCircularReveal(signInButton, cx, cy, 0, finalRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(700);
        signInButton.setBackgroundColor(Color.BLACK);
        anim.start();
    }

    /**
     * Same reveal as revealToBlack, but grows the button's normal drawable back in; called after a
     * local rejection and after a server refusal.
     */
    private void revealToPrimary() {
        // get the center for the clipping circle
        int cx = (int) ((signInButton.getLeft() + signInButton.getRight()) / 2f);
        int cy = (int) ((signInButton.getTop() + signInButton.getBottom()) / 2f);

        // get the final radius for the clipping circle
        int dx = Math.max(cx, signInButton.getWidth() - cx);
        int dy = Math.max(cy, signInButton.getHeight() - cy);
        float finalRadius = (float) Math.hypot(dx, dy);

        Animator anim = ViewAnimationUtils.createCircularReveal(signInButton, cx, cy, 0, finalRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(700);
        signInButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.send_message_button));
        anim.start();
    }

    /**
     * Every check runs and any failure only clears readyToSignUp, so all fields are evaluated but
     * nothing reports which one failed. The button turns black first in both outcomes.
     */
    private void onSignUp() {
        boolean readyToSignUp = true;
        revealToBlack();
        String firstName = firstNameEdit.getEditableText().toString();
        String lastName = lastNameEdit.getEditableText().toString();
        String email = emailEdit.getEditableText().toString();
        String phone = phoneEdit.getEditableText().toString();
        String address = addressEdit.getEditableText().toString();
        String about = aboutEdit.getEditableText().toString();
        String password = passwordEdit.getEditableText().toString();
        String confirmPass = confirmPassword.getEditableText().toString();

        if (TextUtils.isEmpty(firstName)) {
            readyToSignUp = false;
        }
        if (TextUtils.isEmpty(lastName)) {
            readyToSignUp = false;
        }
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            readyToSignUp = false;
        }
        if (TextUtils.isEmpty(phone) || !Patterns.PHONE.matcher(phone).matches()) {
            readyToSignUp = false;
        }
        if (TextUtils.isEmpty(address)) {
            readyToSignUp = false;
        }
        // The password needs at least six characters and must equal the confirmation exactly; the
        // length test also covers the empty case.
        if (TextUtils.isEmpty(password) || password.length() < 6 || !password.equals(confirmPass)) {
            readyToSignUp = false;
        }
        // Only shop and workshop together is refused; shop only, workshop only and neither are all
        // accepted.
        if (shop && workshop) {
            readyToSignUp = false;
        }
        if (TextUtils.isEmpty(about)) {
            readyToSignUp = false;
        }
        if (selectedCity == null) {
            readyToSignUp = false;
        }

        if (readyToSignUp) {
            Intent intent = new Intent(getActivity(), ApolloService.class);
            intent.putExtra("job type key", "create new user");
            User user = new User();
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setEmail(email);
            user.setPhone(phone);
            user.setCity(Long.parseLong(selectedCity.getId()));
            user.setPhysicalAddress(address);
            user.setAbout(about);
            user.setPassword(password);
            if (male) {
                user.setGender("Male");
            } else {
                user.setGender("Female");
            }
            user.setShop(shop);
            user.setWorkshop(workshop);
            // The whole User goes under the "user id" extra; the button stays black until the
            // receiver handles the reply.
            intent.putExtra("user id", user);
            getActivity().startService(intent);
        } else {
            Snackbar snackbar = Snackbar.make(getView(), R.string.error_sign_up, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            snackbar.show();
            // Waits 2000 ms, while the snackbar is showing, before restoring the button colour.
            signInButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    revealToPrimary();
                }
            }, 2000);
        }
    }

}
