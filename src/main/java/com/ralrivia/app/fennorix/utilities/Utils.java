package com.ralrivia.app.fennorix.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;

import java.io.Serializable;
import java.util.Locale;

/**
 * Static helpers: the stored language, app settings, map links and small conversions.
 */
public class Utils {

    private static SharedPreferences preferences(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * Returns the stored language, "en" or "ar". With none stored, the device language is used
     * when it is Arabic, and English otherwise.
     */
    public static String getLocale(Context c) {
        String device = Locale.getDefault().getLanguage().equals(Fonts.AR) ? Fonts.AR : Fonts.EN;
        return preferences(c).getString(Var.LOCALE_KEY, device);
    }

    public static void setLocale(Context c, String locale) {
        preferences(c).edit().putString(Var.LOCALE_KEY, locale).apply();
    }

    /**
     * Puts the stored language into the configuration of the context's resources.
     */
    public static void applyLocale(Context c) {
        Resources res = c.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(new Locale(getLocale(c)));
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static boolean isFirstTime(Context c) {
        return new Shared(c).isFirstTime();
    }

    /**
     * 0 shows shops on the map, 1 workshops.
     */
    public static int getMapFilterType(Context c) {
        return preferences(c).getInt(Var.MAP_FILTER_KEY, 0);
    }

    public static void setMapFilterType(Context c, int type) {
        preferences(c).edit().putInt(Var.MAP_FILTER_KEY, type).apply();
    }

    public static void setNotificationChecked(Context c, boolean checked) {
        new Shared(c).updateNotification(checked);
    }

    public static Bundle putSerializableOnInteraction(String key, Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, value);
        return bundle;
    }

    /**
     * A static map image of the point, with a marker on it.
     */
    public static String getStaticMap(String lat, String lng) {
        return Var.BASE_STATIC_MAP_URL + "/maps/api/staticmap?center=" + lat + "," + lng
                + "&zoom=15&size=600x300&markers=" + lat + "," + lng;
    }

    /**
     * Opens a maps app at the point.
     */
    public static Intent getMapIntent(String lat, String lng) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
    }

    public static boolean isValidEmailPattern(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
