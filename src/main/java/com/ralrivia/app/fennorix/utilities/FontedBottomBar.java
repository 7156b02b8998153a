package com.ralrivia.app.fennorix.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

/**
 * A bottom bar whose item titles use the medium font of the current language.
 */
public class FontedBottomBar extends AHBottomNavigation {

    public FontedBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitleTypeface(Fonts.typeFaceMedium(context));
    }

    public FontedBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTitleTypeface(Fonts.typeFaceMedium(context));
    }
}
