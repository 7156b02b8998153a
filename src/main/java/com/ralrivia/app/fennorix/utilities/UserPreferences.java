/*
 * Stores the logged-in user's profile, location and tokens as strings in a private
 * SharedPreferences file named "USER PREFERENCES". That file is separate from the "user" file that
 * Shared uses, so a token or phone number set in one is not visible in the other. Every accessor
 * is static and opens the file from the given context on each call. Setters go through
 * setPreference, which skips null and otherwise applies one key. Getters go through
 * getPreferences, which returns "" for a missing key. deleteUserData blanks all sixteen keys, so
 * afterwards every getter returns "" just as if nothing had been stored.
 */
package com.ralrivia.app.fennorix.utilities;

import android.content.Context;

public class UserPreferences {

    /**
     * File name. It must match exactly, spaces included, in every access, or a different
     * preferences file is opened.
     */
    public static final String LOGGED_IN_USER_PREFRENCES = "USER PREFERENCES";

    /**
     * Keys of the sixteen stored values. Several contain spaces, which SharedPreferences treats as
     * ordinary key characters.
     */
    public static final String ID_KEY = "id_key";
    public static final String FIRST_NAME_KEY = "first name key";
    public static final String LAST_NAME_KEY = "last name key";
    public static final String EMAIL_KEY = "email key";
    public static final String PHONE_KEY = "phone key";
    public static final String ADDRESS_KEY = "address key";
    public static final String ABOUT_KEY = "about key";
    public static final String GENDER_KEY = "gender key";
    public static final String ADMIN_KEY = "admin key";
    public static final String SHOP_KEY = "shop key";
    public static final String WORKSHOP_KEY = "WORKSHOP KEY";
    public static final String LATITUDE_KEY = "latitude key";
    public static final String LONGITUDE_KEY = "longitude key";
    public static final String REMEMBER_TOKEN_KEY = "remember key";
    public static final String TOKEN_KEY = "token key";
    public static final String PROFILE_PHOTO_KEY = "profile photo key";

    /**
     * A null value returns before any write, so null can never clear a key and the old value
     * stays. An empty string is written and reads back as "". apply writes to disk in the
     * background, but a getter called right afterwards already sees the new value in memory.
     */
    private static void setPreference(Context context, String key, String value) {
        if (value == null) {
            return;
        }

        context.getSharedPreferences(LOGGED_IN_USER_PREFRENCES, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /**
     * "" stands for both a missing key and a stored blank value, so callers cannot tell the two
     * apart.
     */
    private static String getPreferences(Context context, String key) {
        return context.getSharedPreferences(LOGGED_IN_USER_PREFRENCES, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * Writes "" instead of removing the keys, all in one editor and one apply, so the sixteen
     * values change together and the keys remain in the file.
     */
    public static void deleteUserData(Context context) {
        context.getSharedPreferences(LOGGED_IN_USER_PREFRENCES, Context.MODE_PRIVATE)
                .edit()
                .putString(ID_KEY, "")
                .putString(FIRST_NAME_KEY, "")
                .putString(LAST_NAME_KEY, "")
                .putString(EMAIL_KEY, "")
                .putString(PHONE_KEY, "")
                .putString(ADDRESS_KEY, "")
                .putString(ABOUT_KEY, "")
                .putString(GENDER_KEY, "")
                .putString(ADMIN_KEY, "")
                .putString(SHOP_KEY, "")
                .putString(WORKSHOP_KEY, "")
                .putString(LATITUDE_KEY, "")
                .putString(LONGITUDE_KEY, "")
                .putString(REMEMBER_TOKEN_KEY, "")
                .putString(TOKEN_KEY, "")
                .putString(PROFILE_PHOTO_KEY, "")
                .apply();
    }

    /**
     * Each setter is one apply on one key. Setting several fields makes separate writes; for
     * example, setFirstName followed by setLastName is two applies.
     */
    public static void setId(Context context, String id) {
        setPreference(context, ID_KEY, id);
    }

    public static void setFirstName(Context context, String fristName) {
        setPreference(context, FIRST_NAME_KEY, fristName);
    }

    public static void setLastName(Context context, String lastName) {
        setPreference(context, LAST_NAME_KEY, lastName);
    }

    public static void setEmail(Context context, String email) {
        setPreference(context, EMAIL_KEY, email);
    }

    public static void setPhone(Context context, String phone) {
        setPreference(context, PHONE_KEY, phone);
    }

    public static void setAddress(Context context, String address) {
        setPreference(context, ADDRESS_KEY, address);
    }

    public static void setAbout(Context context, String about) {
        setPreference(context, ABOUT_KEY, about);
    }

    public static void setGender(Context context, String gender) {
        setPreference(context, GENDER_KEY, gender);
    }

    public static void setAdmin(Context context, String admin) {
        setPreference(context, ADMIN_KEY, admin);
    }

    public static void setShop(Context context, String shop) {
        setPreference(context, SHOP_KEY, shop);
    }

    public static void setWorkshop(Context context, String workshop) {
        setPreference(context, WORKSHOP_KEY, workshop);
    }

    public static void setLatitude(Context context, String latitude) {
        setPreference(context, LATITUDE_KEY, latitude);
    }

    public static void setLongitude(Context context, String longitude) {
        setPreference(context, LONGITUDE_KEY, longitude);
    }

    public static void setRememberToken(Context context, String rememberToken) {
        setPreference(context, REMEMBER_TOKEN_KEY, rememberToken);
    }

    /**
     * TOKEN_KEY and REMEMBER_TOKEN_KEY are separate keys, so setting one leaves the other
     * unchanged.
     */
    public static void setToken(Context context, String token) {
        setPreference(context, TOKEN_KEY, token);
    }

    public static void setProfilePhoto(Context context, String photo) {
        setPreference(context, PROFILE_PHOTO_KEY, photo);
    }


    public static String getId(Context context) {
        return getPreferences(context, ID_KEY);
    }

    /**
     * Returns the stored first name, not the key itself, or "" if none has been set.
     */
    public static String getFirstNameKey(Context context) {
        return getPreferences(context, FIRST_NAME_KEY);
    }

    public static String getLastNameKey(Context context) {
        return getPreferences(context, LAST_NAME_KEY);
    }

    public static String getEmailKey(Context context) {
        return getPreferences(context, EMAIL_KEY);
    }

    public static String getPhoneKey(Context context) {
        return getPreferences(context, PHONE_KEY);
    }

    public static String getAddressKey(Context context) {
        return getPreferences(context, ADDRESS_KEY);
    }

    public static String getAboutKey(Context context) {
        return getPreferences(context, ABOUT_KEY);
    }

    public static String getGenderKey(Context context) {
        return getPreferences(context, GENDER_KEY);
    }

    public static String getAdminKey(Context context) {
        return getPreferences(context, ADMIN_KEY);
    }

    public static String getShopKey(Context context) {
        return getPreferences(context, SHOP_KEY);
    }

    public static String getWorkshopKey(Context context) {
        return getPreferences(context, WORKSHOP_KEY);
    }

    /**
     * Returns the latitude as the string it was stored as; it is "" when unset or after
     * deleteUserData.
     */
    public static String getLatitudeKey(Context context) {
        return getPreferences(context, LATITUDE_KEY);
    }

    public static String getLongitudeKey(Context context) {
        return getPreferences(context, LONGITUDE_KEY);
    }

    public static String getRememberTokenKey(Context context) {
        return getPreferences(context, REMEMBER_TOKEN_KEY);
    }

    public static String getTokenKey(Context context) {
        return getPreferences(context, TOKEN_KEY);
    }

    public static String getProfilePhotoKey(Context context) {
        return getPreferences(context, PROFILE_PHOTO_KEY);
    }
}
