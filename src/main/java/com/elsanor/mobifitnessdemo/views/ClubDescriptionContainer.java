/*
 * Wraps its children in a FrameLayout that intercepts every touch event until
 * setChildrenEnabled(true) is called, so events go to the container's own touch handling instead
 * of to its children. Once enabled, interception falls back to the standard FrameLayout behaviour.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ClubDescriptionContainer extends FrameLayout {

    /**
     * Defaults to false, so a freshly created container blocks its children until told otherwise.
     */
    private boolean mChildrenEnabled;

    public ClubDescriptionContainer(@NonNull Context context) {
        super(context);
    }

    public ClubDescriptionContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClubDescriptionContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ClubDescriptionContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setChildrenEnabled(boolean enabled) {
        mChildrenEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swallow all touches so children don't receive them while disabled
        if(!mChildrenEnabled) {
            // Intercepting in the middle of a gesture makes the framework send ACTION_CANCEL to
            // the child that was receiving it.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
