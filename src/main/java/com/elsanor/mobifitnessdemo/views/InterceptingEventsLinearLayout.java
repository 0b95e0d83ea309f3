/*
 * Lays out children as a plain LinearLayout, but can be switched from code to claim every touch
 * event for itself so none reach its children. While switched off, interception is left to
 * LinearLayout.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptingEventsLinearLayout extends LinearLayout {

    /**
     * False by default, so touches flow to children until setInterceptTouchEvents(true) is called.
     */
    private boolean mShouldIntercept;

    public InterceptingEventsLinearLayout(@NonNull Context context) {
        super(context);
    }

    public InterceptingEventsLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptingEventsLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public InterceptingEventsLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(mShouldIntercept) {
            // Returning true for every event, ACTION_DOWN included, routes the whole gesture to
            // this layout's onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouchEvents(boolean shouldIntercept) {
        mShouldIntercept = shouldIntercept;
    }
}
