/*
 * A white, centred, caption-styled text badge on the theme's counter background, with a fixed
 * height from resources. onMeasure forces that height and picks the width from the text length: a
 * single character gets a square, and anything else gets the text's natural width plus padding on
 * both sides.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class NotificationCounterView extends AppCompatTextView {

    private int mHeight;
    private int mSidePadding;

    public NotificationCounterView(Context context) {
        super(context);
        init();
    }

    public NotificationCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationCounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ViewUtils.setBackground(this, ThemeUtils.getNotificationCounterBackground());
        setTextAppearance(getContext(), R.style.TextAppearance_AppTheme_Caption);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // Both sizes are read once at construction, in pixels.
        mHeight = getResources().getDimensionPixelSize(R.dimen.notification_counter_height);
        mSidePadding = getResources().getDimensionPixelSize(R.dimen.notification_counter_side_padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        int newWidthSpec;
        // A single character is shown in a square; longer text gets side padding
        if(getText().length() == 1) {
            // Example: with a 20px height, the text "5" is drawn in a 20x20 box.
            newWidthSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        else {
            // This first pass only measures the text at the forced height to learn its natural
            // width; empty text also takes this branch.
            super.onMeasure(widthMeasureSpec, newHeightSpec);
            int width = getMeasuredWidth();
            // Example: a measured width of 30px with 6px side padding becomes an exact width of
            // 42px.
            width += 2 * mSidePadding;
            newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(newWidthSpec, newHeightSpec);
    }
}
