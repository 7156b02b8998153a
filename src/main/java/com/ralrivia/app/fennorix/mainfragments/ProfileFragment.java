/*
 * Shows either a sign-in prompt or the signed-in user's profile, chosen once when the view is
 * built by whether the stored token is empty. The profile branch reads name, phone and photo name
 * from UserPreferences and loads the photo with Glide. Clicks from both layouts go to a single
 * onClick, which opens SignInActivity, DetailsActivity or UpdateProfileActivity with an extra
 * saying what the target should show.
 */
package com.ralrivia.app.fennorix.mainfragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrivia.app.fennorix.R;
import com.ralrivia.app.fennorix.SignInActivity;
import com.ralrivia.app.fennorix.account.UpdateProfileActivity;
import com.ralrivia.app.fennorix.details.DetailsActivity;
import com.ralrivia.app.fennorix.utilities.Fonts;
import com.ralrivia.app.fennorix.utilities.UserPreferences;
import com.ralrivia.app.fennorix.utilities.Var;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    /* variable for profile photo of signed in user */
    ImageView profileImageView;
    /**
     * These are set only when the profile layout is inflated and stay null in the signed-out
     * layout, so code using them must know which layout is showing.
     */
    TextView userNameView, phoneNumberView, myAdsButton, favoriteButton, changePasswordButton, editProfileButton;
    Button signInButton;

    /**
     * Set in onAttach only when the host context implements FragmentCreatedListener, otherwise
     * left null.
     */
    private FragmentCreatedListener fragmentListener;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are set because everything the fragment shows is read from UserPreferences when
     * the view is created.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCreatedListener) {
            fragmentListener = (FragmentCreatedListener) context;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        // The signed-in check runs only here, so signing in elsewhere changes the layout only once
        // the view is created again.
        if (UserPreferences.getTokenKey(getActivity()).equals("")) {
            /* if user didn't sign in to the application we access to sign_in_first layout which make the user take
            action to sign in */

            rootView = inflater.inflate(R.layout.sign_in_first, container, false);
            signInButton = rootView.findViewById(R.id.signInProfileButton);
            // In this branch the sign-in button is the only view given this listener, so onClick
            // can only receive signInProfileButton.
            signInButton.setOnClickListener(this);
        } else {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            userNameView = rootView.findViewById(R.id.userNameView);
            phoneNumberView = rootView.findViewById(R.id.phoneNumberView);
            profileImageView = rootView.findViewById(R.id.userProfileImage);
            // initialize
            myAdsButton = rootView.findViewById(R.id.myAdsButton);
            favoriteButton = rootView.findViewById(R.id.favorite);
            changePasswordButton = rootView.findViewById(R.id.changePasswordView);
            editProfileButton = rootView.findViewById(R.id.editProfileView);
            // set listener
            myAdsButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            changePasswordButton.setOnClickListener(this);
            editProfileButton.setOnClickListener(this);
            // creating a new RequestOptions object and configure it and download the image of profile
            RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.user_profile_photo_black);
            // The photo URL is the base image path joined with the stored photo name. The
            // placeholder shows while the image loads, and dontAnimate turns off Glide's default
            // fade-in.
            Glide.with(getActivity())
                    .load(Var.BASE_FENNORIX_IMAGES + UserPreferences.getProfilePhotoKey(getActivity()))
                    .apply(requestOptions.dontAnimate())
                    .into(profileImageView);
            // set user name
            userNameView.setText(UserPreferences.getFirstNameKey(getActivity()) + " " + UserPreferences.getLastNameKey(getActivity()));
            userNameView.setTypeface(Fonts.typeFaceMedium(getActivity()));
            //set user phone number
            phoneNumberView.setText(UserPreferences.getPhoneKey(getActivity()));
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each case starts a new activity on top of this fragment. Ids from the layout that was
        // not inflated never reach this switch, because only the current layout's views get this
        // listener.
        switch (id) {
            case R.id.signInProfileButton:
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                startActivity(intent);
                break;
            case R.id.myAdsButton:
                Intent myAdsIntent = new Intent(getActivity(), DetailsActivity.class);
                // The two DetailsActivity launches differ only in their extra: a true flag for the
                // user's own ads, and the stored user id for favorites.
                myAdsIntent.putExtra("ads_key", true);
                startActivity(myAdsIntent);
                break;
            case R.id.favorite:
                Intent favoriteIntent = new Intent(getActivity(), DetailsActivity.class);
                favoriteIntent.putExtra("favorite_key", UserPreferences.getId(getActivity()));
                startActivity(favoriteIntent);
                break;
            case R.id.editProfileView:
                Intent editProfileIntent = new Intent(getActivity(), UpdateProfileActivity.class);
                // Both UpdateProfileActivity launches use the same "update key" extra, and its
                // string value picks editing the profile or changing the password.
                editProfileIntent.putExtra("update key", "edit_key");
                startActivity(editProfileIntent);
                break;
            case R.id.changePasswordView:
                Intent changePasswordIntent = new Intent(getActivity(), UpdateProfileActivity.class);
                changePasswordIntent.putExtra("update key", "password key");
                startActivity(changePasswordIntent);
                break;
        }
    }
}
