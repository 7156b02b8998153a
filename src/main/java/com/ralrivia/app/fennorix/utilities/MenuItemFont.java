/*
 * setFont walks a menu depth-first and wraps each item title in a SpannableString carrying the
 * private FontSpan. That span sets the typeface on the paint both when the text is measured and
 * when it is drawn.
 */
package com.ralrivia.app.fennorix.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Sets the regular font of the current language on every title of a menu and its sub-menus.
 */
public class MenuItemFont {

    public static void setFont(Context context, Menu menu) {
        Typeface typeface = Fonts.typeFaceRegular(context);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Sub-menus are handled before the null-title check, so their items get the font even
            // when the parent item has no title.
            if (item.hasSubMenu()) setFont(context, item.getSubMenu());
            if (item.getTitle() == null) continue;
            SpannableString title = new SpannableString(item.getTitle());
            title.setSpan(new FontSpan(typeface), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(title);
        }
    }

    /**
     * Extends MetricAffectingSpan rather than a draw-only span, so widths are measured with the
     * same typeface that draws the text.
     */
    private static class FontSpan extends MetricAffectingSpan {

        private final Typeface typeface;

        FontSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
