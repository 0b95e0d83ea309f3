/*
 * Draws a spinner-style background over the button, switching between a normal and a pressed
 * drawable from ViewUtils. onSizeChanged makes both drawables match the view size. setPressed
 * redraws only when the pressed state changes. dispatchDraw paints the current drawable after the
 * button's own drawing, so it lies on top.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class SpinnerStyleButton extends Button {

    private Drawable mBackgroundNormal;
    private Drawable mBackgroundPressed;

    public SpinnerStyleButton(Context context) {
        super(context);
        init();
    }

    public SpinnerStyleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerStyleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SpinnerStyleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mBackgroundNormal = ViewUtils.getSpinnerBackgroundNormal(getContext());
        mBackgroundPressed = ViewUtils.getSpinnerBackgroundPressed(getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both drawables are drawn with their own bounds, so those must follow every size change.
        mBackgroundNormal.setBounds(0, 0, w, h);
        mBackgroundPressed.setBounds(0, 0, w, h);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        // The old state has to be read before super changes it, or no change would ever be seen.
        boolean update = pressed != isPressed();
        super.setPressed(pressed);
        if (update) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw, so the drawable covers whatever the button drew first.
        if (isPressed()) {
            mBackgroundPressed.draw(canvas);
        } else {
            mBackgroundNormal.draw(canvas);
        }
    }
}
