/*
 * Scroll view whose overscroll edge glow takes the stored primary color, set from each of its four
 * constructors.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.elsanor.mobifitnessdemo.utils.EdgeEffectViewUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AppScrollView extends ScrollView {

    public AppScrollView(Context context) {
        super(context);
        init();
    }

    public AppScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * ScrollView only has this four-argument constructor from API 21 onward, hence the target
     * annotation. Code running on older versions must use one of the other constructors.
     */
    @TargetApi(21)
    public AppScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Errors while reading the settings or tinting the glow are caught and ignored, so
        // inflation does not fail at this step.
        try {
            EdgeEffectViewUtils.setEdgeGlowColor(AppScrollView.this, Prefs.getColorSettings().getPrimaryColor());
        } catch (Exception e) {
        }
    }
}
