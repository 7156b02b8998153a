/*
 * Chooses a font asset path for one of four weights from the language code that Utils.getLocale
 * returns, then loads it as a Typeface from the app's assets. Only an exact "en" or "ar" selects a
 * language; any other code falls back to the English files. Several weights share one file: Arabic
 * regular and medium load the same asset, English light and regular load the same asset, and so do
 * English medium and semi-bold.
 */
package com.ralrivia.app.fennorix.utilities;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
    public static final String AR = "ar";
    public static final String EN = "en";
    private static final String FONT_LIGHT_AR = "fonts/FrutigerLTArabic-45Light.ttf";
    private static final String FONT_REGULAR_AR = "fonts/FrutigerLTArabic55Roman.ttf";
    private static final String FONT_MEDIUM_AR = "fonts/FrutigerLTArabic55Roman.ttf";
    private static final String FONT_SEMI_BOLD_AR = "fonts/FrutigerLTArabic-65Bold.ttf";
    private static final String FONT_LIGHT_EN = "fonts/OpenSansRegular.ttf";
    private static final String FONT_REGULAR_EN = "fonts/OpenSansRegular.ttf";
    private static final String FONT_MEDIUM_EN = "fonts/OpenSansSemiboldItalic.ttf";
    private static final String FONT_SEMI_BOLD_EN = "fonts/OpenSansSemiboldItalic.ttf";


    /**
     * Compares with equals, so a code such as "en-US" or "fr" reaches the last branch and gets the
     * English regular file.
     */
    private static String fontPathRegular(Context c) {
        if (Utils.getLocale(c).equals(EN)) {
            return FONT_REGULAR_EN;
        } else if (Utils.getLocale(c).equals(AR)) {
            return FONT_REGULAR_AR;
        } else
            return FONT_REGULAR_EN;
    }

    /**
     * The fallback returns the English regular path, which is the same asset file as English
     * light, so the result matches the "en" branch.
     */
    private static String fontPathLight(Context c) {
        if (Utils.getLocale(c).equals(EN)) {
            return FONT_LIGHT_EN;
        } else if (Utils.getLocale(c).equals(AR)) {
            return FONT_LIGHT_AR;
        } else
            return FONT_REGULAR_EN;
    }

    private static String fontPathMedium(Context c) {

        if (Utils.getLocale(c).equals(EN)) {
            return FONT_MEDIUM_EN;
        } else if (Utils.getLocale(c).equals(AR)) {
            return FONT_MEDIUM_AR;
        } else
            return FONT_MEDIUM_EN;
    }

    /**
     * Public, unlike the other path methods, so a caller can get the semi-bold path without
     * loading a Typeface.
     */
    public static String fontPathSemiBold(Context c) {

        if (Utils.getLocale(c).equals(EN)) {
            return FONT_SEMI_BOLD_EN;
        } else if (Utils.getLocale(c).equals(AR)) {
            return FONT_SEMI_BOLD_AR;
        } else
            return FONT_SEMI_BOLD_EN;
    }

    /**
     * A path missing from the assets folder makes createFromAsset throw at runtime, so each path
     * constant must name a bundled file.
     */
    public static Typeface typeFaceLight(Context c) {
        return Typeface.createFromAsset(c.getAssets(), fontPathLight(c));
    }

    public static Typeface typeFaceRegular(Context c) {
        return Typeface.createFromAsset(c.getAssets(), fontPathRegular(c));
    }

    public static Typeface typeFaceMedium(Context c) {

        return Typeface.createFromAsset(c.getAssets(), fontPathMedium(c));
    }

    public static Typeface typeFaceSemiBold(Context c) {

        return Typeface.createFromAsset(c.getAssets(), fontPathSemiBold(c));
    }
}
