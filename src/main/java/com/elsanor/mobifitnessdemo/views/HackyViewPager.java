package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be locked, so pages change only through setCurrentItem. It also
 * ignores the IllegalArgumentException ViewPager throws for multi-touch gestures of zoomable
 * pages (PhotoView).
 */
public class HackyViewPager extends ViewPager {

    private boolean mIsLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsLocked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mIsLocked && super.onTouchEvent(ev);
    }

    /**
     * Locks swiping if it is unlocked, and unlocks it otherwise.
     */
    public void toggleLock() {
        mIsLocked = !mIsLocked;
    }
}
