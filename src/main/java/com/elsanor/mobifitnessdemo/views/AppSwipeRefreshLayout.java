/*
 * Swipe-to-refresh layout themed from the stored color settings: the spinner uses the accent color
 * and the layout background uses the window background color.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AppSwipeRefreshLayout extends SwipeRefreshLayout {

    public AppSwipeRefreshLayout(Context context) {
        super(context);
        init();
    }

    public AppSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Any exception, including one caused by missing settings, is caught and ignored, which
        // leaves the default colors.
        try {
            ColorSettings colorSettings = Prefs.getColorSettings();
            setColorSchemeColors(colorSettings.getAccentColor());
            setBackgroundColor(colorSettings.getWindowBackgroundColor());
        } catch (Exception e) {
        }
    }
}
