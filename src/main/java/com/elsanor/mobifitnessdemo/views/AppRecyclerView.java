/*
 * Recycler view whose overscroll edge glow is tinted with the stored primary color by every
 * constructor.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.utils.EdgeEffectViewUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AppRecyclerView extends RecyclerView {

    public AppRecyclerView(Context context) {
        super(context);
        init();
    }

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Failures, including a null result from getColorSettings(), are caught and ignored, which
        // leaves the platform glow color.
        try {
            EdgeEffectViewUtils.setEdgeGlowColor(AppRecyclerView.this, Prefs.getColorSettings().getPrimaryColor());
        } catch (Exception e) {
        }
    }
}
