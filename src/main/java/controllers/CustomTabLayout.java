/*
 * Adds no behaviour to TabLayout: the three constructors pass their arguments on unchanged, so the
 * view can be built from code or inflated from XML, with or without a default style attribute.
 */
package controllers;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab strip of fragment_my_photos. The fragment applies the app font to it with
 * G.overrideFonts.
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
