/*
 * Keeps the signed-in user's profile fields, token, location, language and a few flags in a
 * private SharedPreferences file named "user", with a getter and a setter per key. Each instance
 * opens that file from the application context and holds one Editor. Setters put a value and apply
 * it asynchronously. Getters return "" or a fixed boolean default when a key is absent. setLocal
 * also switches the JVM default Locale and the resource configuration, and getLocal falls back to
 * the current default language. deleteSharedPreferences clears the user fields in one synchronous
 * commit.
 */
package com.ralrivia.app.fennorix.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Shared {

    /**
     * Returns an empty string until updateVeerified has stored a value.
     */
    public String getVerified() {
        return preferences.getString(VERIFIED, "");
    }

    /**
     * Latitude and longitude are kept as strings, not numbers, and both read "" until they are
     * set.
     */
    public String getLat() {
        return preferences.getString(LAT, "");
    }

    public String getLON() {
        return preferences.getString(LON, "");
    }

    private static final String VERIFIED = "Verified";
    public static final String EN = "en";
    public static final String AR = "ar";
    private static final String LOCAL = "local";
    private static final String FIRST_TIME = "firstTime";
    private static final String FILENAME = "user";
    private static final String USER_ID = "UserId";
    private static final String ID_CART = "idCart";
    private static final String USER_NAME = "UserName";
    private static final String USER_EMAIL = "UserEmail";
    private static final String USER_PHONE = "UserPhone";
    private static final String USER_IMAGE = "UserImage";
    private static final String ADDRESS = "address";
    private static final String DESCRIPTION = "description";
    private static final String TOKEN = "Token";
    private static final String NOTTIFICATION = "Notification";
    private static final String LAT = "Latitude";
    private static final String LON = "Longitude";
    /**
     * Opened in Init. Because one Editor is reused, an apply or commit writes every change pending
     * on it, not only the one just made.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context c;

    /**
     * Stores the application context rather than the caller's, so this object never holds on to an
     * Activity. setLocal uses this context for its resources.
     */
    public Shared(Context c) {
        this.c = c.getApplicationContext();
        Init(c);

    }

    private void Init(Context c) {
        if (c != null) {
            preferences = c.getApplicationContext().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            editor = preferences.edit();

        }
    }

    /**
     * Key of the boolean flag read by getUpdatingFireBaseToken, which is false until it is set.
     */
    private static final String UPDTAE_FIREBASER_ACCESS_TOKEN = "updateFIreBAseToken";


    private void deleteUserId() {
        editor.remove(USER_ID);
        editor.apply();
    }

    public void deleteUserName() {
        editor.remove(USER_NAME);
        editor.apply();
    }

    public void deleteImage() {
        editor.remove(USER_IMAGE);
        editor.apply();
    }

    public void deletePhone() {
        editor.remove(USER_PHONE);
        editor.apply();

    }

    public void deleteToken() {
        editor.remove(TOKEN);
        editor.apply();
    }

    /**
     * Removes the stored cart id; ID_CART has no setter or getter in this class.
     */
    public void deleteCartItem() {
        editor.remove(ID_CART).apply();
    }

    /**
     * Uses commit, so the removals are on disk before this returns. LOCAL, FIRST_TIME, VERIFIED,
     * LAT, LON, ID_CART, the notification flag and the Firebase flag are left in place.
     */
    public void deleteSharedPreferences() {
        editor.remove(USER_ID);
        editor.remove(USER_NAME);
        editor.remove(USER_PHONE);
        editor.remove(USER_IMAGE);
        editor.remove(TOKEN);
        editor.remove(USER_EMAIL);
        editor.remove(ADDRESS);
        editor.remove(DESCRIPTION);
        editor.commit();

    }

    public void updateUserId(String userid) {
        editor.putString(USER_ID, userid);
        editor.apply();
    }
    public void updateLat(String lat) {
        editor.putString(LAT, lat);
        editor.apply();
    }
    public void updateLon(String lon) {
        editor.putString(LON, lon);
        editor.apply();
    }
    /**
     * Stores the value that getVerified reads back.
     */
    public void updateVeerified(String verified) {
        editor.putString(VERIFIED, verified);
        editor.apply();
    }

    public void updateUserName(String username) {
        editor.putString(USER_NAME, username);
        editor.apply();
    }

    public void updateImage(String userimage) {
        editor.putString(USER_IMAGE, userimage);
        editor.apply();
    }

    public void updatePhone(String phone) {
        editor.putString(USER_PHONE, phone);
        editor.apply();
    }

    public void updateToken(String token) {
        editor.putString(TOKEN, token);
        editor.apply();
    }

    public void updateEmail(String email) {
        editor.putString(USER_EMAIL, email);
        editor.apply();
    }

    public void updateAddress(String address) {
        editor.putString(ADDRESS, address);
        editor.apply();
    }

    public void updateDescription(String description) {
        editor.putString(DESCRIPTION, description);
        editor.apply();
    }

    public void setUpdateFireBaseToken(boolean value) {
        editor.putBoolean(UPDTAE_FIREBASER_ACCESS_TOKEN, value).apply();
    }

    public boolean getUpdatingFireBaseToken() {
        return preferences.getBoolean(UPDTAE_FIREBASER_ACCESS_TOKEN, false);
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public String getImage() {
        return preferences.getString(USER_IMAGE, "");
    }

    public String getPhone() {
        return preferences.getString(USER_PHONE, "");
    }

    public String getToken() {
        return preferences.getString(TOKEN, "");
    }

    public String getEmail() {
        return preferences.getString(USER_EMAIL, "");
    }

    public String getAddress() {
        return preferences.getString(ADDRESS, "");
    }

    public String getDescription() {
        return preferences.getString(DESCRIPTION, "");
    }


    /**
     * Stores false. Because isFirstTime defaults to true, it reports true until this has been
     * called once.
     */
    public void setFirstTime() {
        editor.putBoolean(FIRST_TIME, false);
        editor.apply();
    }

    public boolean isFirstTime() {
        return preferences.getBoolean(FIRST_TIME, true);
    }

    /**
     * Saves the language code and makes it the JVM default Locale. The resource configuration of
     * the activity, or of the application when there is none, is then updated for the chosen
     * locale.
     */
    public void setLocal(String local, Activity activity) {
        editor.putString(LOCAL, local);
        editor.apply();
        // new Locale(local) takes a bare language code such as "ar". Setting it as the default
        // also changes what getLocal falls back to and what locale-aware formatting uses
        // afterwards.
        Locale myLocale = new Locale(local);
        Locale.setDefault(myLocale);
        Resources res = c.getResources();
        AssetManager am = res.getAssets();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Copies the current configuration so that only the locale changes and the other settings
        // stay as they are.
        Configuration conf = new Configuration(res.getConfiguration());
        // Locale lists exist from API 24; older devices take the locale through the deprecated
        // field. Both then apply it with updateConfiguration.
        if (Build.VERSION.SDK_INT >= 24) {
            conf.setLocale(myLocale);
            // With no activity, only the application's resources are updated. With one, that
            // activity's resources are updated instead of the application's.
            if (activity == null) {
                res.updateConfiguration(conf, dm);
            } else {
                activity.getResources().updateConfiguration(conf, activity.getResources().getDisplayMetrics());
            }
        } else {
            conf.locale = myLocale;

            if (activity == null) {
                res.updateConfiguration(conf, dm);
                Resources res1 = new Resources(am, dm, conf);
            } else {
                activity.getResources()
                        .updateConfiguration(conf, activity.
                                getBaseContext().getResources().getDisplayMetrics());
                Resources res1 = new Resources(am, dm, conf);
            }
        }
    }


    /**
     * Falls back to the JVM default language, which setLocal also sets, so before any setLocal
     * call this returns the current default language code.
     */
    public String getLocal() {
        return preferences.getString(LOCAL, Locale.getDefault().getLanguage());
    }

    public void updateNotification(boolean flag) {
        editor.putBoolean(NOTTIFICATION, flag);
        editor.apply();
    }

    /**
     * Defaults to true, so notifications count as on until updateNotification(false) has been
     * stored.
     */
    public boolean getNotification() {
        return preferences.getBoolean(NOTTIFICATION, true);
    }
}
