/*
 * Nested scroll view whose overscroll edge glow is tinted with the stored primary color by every
 * constructor.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.utils.EdgeEffectViewUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AppNestedScrollView extends NestedScrollView {

    public AppNestedScrollView(Context context) {
        super(context);
        init();
    }

    public AppNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Any exception from reading the settings or tinting the glow is caught and ignored, so
        // the view still builds with the default glow. Null color settings end up here as well.
        try {
            EdgeEffectViewUtils.setEdgeGlowColor(AppNestedScrollView.this, Prefs.getColorSettings().getPrimaryColor());
        } catch (Exception e) {
        }
    }
}
