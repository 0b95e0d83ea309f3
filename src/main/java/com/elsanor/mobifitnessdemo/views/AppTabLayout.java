/*
 * Tab layout colored entirely from the stored color settings: a primary background, an accent-100
 * indicator and accent-100 selected-tab text.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AppTabLayout extends TabLayout {

    public AppTabLayout(Context context) {
        super(context);
        init();
    }

    public AppTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * There is no null check or catch here, so color settings must be stored before this view is
     * built. Unselected tabs use the fixed translucent white and selected tabs use the accent-100
     * color.
     */
    private void init() {
        int translucentWhite = 0x99ffffff;
        setSelectedTabIndicatorColor(Prefs.getColorSettings().getAccent100Color());
        setTabTextColors(translucentWhite, Prefs.getColorSettings().getAccent100Color());
        setBackgroundColor(Prefs.getColorSettings().getPrimaryColor());
    }
}
