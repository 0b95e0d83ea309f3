/*
 * ListView that sets its overscroll glow to the primary color from Prefs on every constructor
 * path.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.utils.EdgeEffectViewUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AppListView extends ListView {
    public AppListView(Context context) {
        super(context);
        init();
    }

    public AppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public AppListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Only NullPointerException is caught here; any other exception from setting the glow color
     * still reaches the caller.
     */
    private void init() {
        try {
            //There could be an NPE when instantiating views from XML and a theme is not previously set
            //  (for overscroll effect)
            EdgeEffectViewUtils.setEdgeGlowColor(this, Prefs.getColorSettings().getPrimaryColor());
        } catch (NullPointerException e) {
            //ignore
        }
    }
}
