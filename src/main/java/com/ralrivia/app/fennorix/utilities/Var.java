/*
 * Holds app-wide constants: the server base URL and the URLs derived from it, a map host, numeric
 * font-weight codes and string keys. Two methods build locale-specific page URLs. All fields are
 * static finals and are set once, when the class loads.
 */
package com.ralrivia.app.fennorix.utilities;

import android.content.Context;

public class Var {

    /**
     * Host only, with no trailing slash, unlike BASE_FENNORIX.
     */
    public static final String BASE_STATIC_MAP_URL = "https://maps.googleapis.com";

    /**
     * The server's base URL comes from the system property "fennorix.server" (ending in '/').
     */
    public static final String BASE_FENNORIX = System.getProperty("fennorix.server", "https://marketplace.example/");
    /**
     * The trailing slash lets a relative path be appended directly, e.g. BASE_FENNORIX_IMAGES +
     * "a.jpg".
     */
    public static final String BASE_FENNORIX_IMAGES = BASE_FENNORIX + "storage/";
    /**
     * The same endpoint Retrofit reaches as BASE_FENNORIX plus "graphql".
     */
    public static final String BASE_FENNORIX_GRAPHQL = BASE_FENNORIX + "graphql";


    /**
     * From here on the constants are plain strings and numbers with no behavior of their own.
     */
    public static final String PRODUCT_REQUESTS = "product_requests";


    public static final String MAP_FILTER_KEY = "map_filter_key";
    /**
     * Four weight codes, 0 to 3 from lightest to heaviest, matching the four weights that Fonts
     * loads.
     */
    public static final int FONT_LIGHT = 0;
    public static final int FONT_REGULAR = 1;
    public static final int FONT_MEDIUM = 2;
    public static final int FONT_SEMI_BOLD = 3;

    public static final String LOCALE_KEY = "locale_key";

    public static final String WEBVIEW_KEY = "webView key";
    public static final String MY_ADS_KEY = "ads_key";
    public static final String SCROLL_KEY = "scroll key";
    public static final String UPDATE_KEY = "update key";

    public static final String NOTIFICATION_KEY = "notification_key";
    public static final String SHOP_KEY = "shop_key";
    public static final String WORKSHOP_KEY = "workshop key";
    public static final String CITY_KEY = "city_key";
    public static final String CATEGORY_KEY = "category_key";
    public static final String ALL_ADS_KEY = "all_ads_key";
    public static final String RELATED_KEY = "related key";
    public static final String YEAR_KEY = "year key";
    public static final String MODEL_KEY = "model_key";
    public static final String PRODUCT_KEY = "product_key";
    public static final String REVIEW_KEY = "review_key";
    public static final String CONVERSATION_KEY = "conversation key";
    public static final String FIRST_KEY = "first key";
    public static final String MESSAGE_KEY = "message key";
    public static final String OTHER_USER_ID_KEY = "other user id key";

    public static final String EDIT = "edit_key";
    public static final String PASSWORD = "password key";
    public static final String USERNAME_KEY = "username key";

    public static final String FIRST_ADD_KEY = "first_add_key";
    public static final String BRANDS_KEY = "brands_key";

    /**
     * Builds a locale-specific page path; for example, locale "ar" gives "/ar/faqs" under
     * BASE_FENNORIX.
     */
    public static String getFaqUrl(Context c) {
        // BASE_FENNORIX is fixed at class load, so changing the "fennorix.server" property
        // afterwards does not change the URLs built here.
        return BASE_FENNORIX + Utils.getLocale(c) + "/faqs";
    }

    public static String getTerms(Context c) {
        return BASE_FENNORIX + Utils.getLocale(c) + "/terms";
    }

    public static final String FAVORITE_KEY = "favorite_key";

}
