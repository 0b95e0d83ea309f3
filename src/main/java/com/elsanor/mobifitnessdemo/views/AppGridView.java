/*
 * GridView that sets its overscroll glow to the primary color from Prefs. When fixed size is
 * switched on, it measures itself to the full height of all its rows instead of the height its
 * parent offers.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import com.elsanor.mobifitnessdemo.utils.EdgeEffectViewUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AppGridView extends GridView {

    /* When set, the grid measures itself to the full height of its content. */
    private boolean mIsFixedSize;

    public AppGridView(Context context) {
        super(context);
        init();
    }

    public AppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Any exception is swallowed, so a missing theme only leaves the default glow color.
     */
    private void init() {
        try {
            //There could be an NPE when instantiating views from XML and a theme is not previously set
            //  (for overscroll effect)
            EdgeEffectViewUtils.setEdgeGlowColor(this, Prefs.getColorSettings().getPrimaryColor());
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isFixedSize()) {
            // An AT_MOST spec with bound Integer.MAX_VALUE >> 7 (16777215 px) lets the grid
            // measure all rows. The measured height is then written back into the layout params,
            // so getLayoutParams must be non-null, which holds once the view has a parent.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect at the next measure pass; no layout is requested here.
     */
    public void setIsFixedSized(boolean set) {
        mIsFixedSize = set;
    }

    public boolean isFixedSize() {
        return mIsFixedSize;
    }
}
