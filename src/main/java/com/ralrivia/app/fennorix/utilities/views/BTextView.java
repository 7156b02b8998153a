/*
 * A TextView whose typeface is replaced with the semi-bold font from Fonts in both constructors,
 * after the superclass has read its layout attributes.
 */
package com.ralrivia.app.fennorix.utilities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrivia.app.fennorix.utilities.Fonts;

/**
 * A TextView in the semi-bold font of the current language.
 */
public class BTextView extends TextView {

    public BTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Fonts.typeFaceSemiBold(context));
    }

    public BTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Fonts.typeFaceSemiBold(context));
    }
}
