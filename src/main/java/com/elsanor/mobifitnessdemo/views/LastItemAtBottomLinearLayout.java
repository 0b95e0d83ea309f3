/*
 * Measures children one under another and, on layout, stacks every child but the last from the top
 * while pinning the last one to the bottom padding edge. onMeasure counts the height earlier
 * children used when measuring each one, and reports the larger of that total and the offered
 * height, leaving room below the stack. Both passes read each child's margins through
 * MarginLayoutParams, which FrameLayout's own layout params extend.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LastItemAtBottomLinearLayout extends FrameLayout {
    public LastItemAtBottomLinearLayout(@NonNull Context context) {
        super(context);
    }

    public LastItemAtBottomLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LastItemAtBottomLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LastItemAtBottomLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childLeft = this.getPaddingLeft();
        int childTop = this.getPaddingTop();
        // Stack all but the last child vertically from the top
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            // layoutView adds the child's left and top margins, so childLeft and childTop mark the
            // outer corner of the margin box.
            layoutView(child, childLeft, childTop, child.getMeasuredWidth(), child.getMeasuredHeight());
            childTop += getMeasuredHeightWithMargins(child);
        }

        // Pin the last child to the bottom edge
        View child = getChildAt(getChildCount() - 1);
        // Example: with bottom-top 500, paddingBottom 10 and a 40px child with 5px top and bottom
        // margins, height is 50, the top passed in is 440, layoutView adds 5, and the child spans
        // 445 to 485, leaving its bottom margin and the padding below it.
        int height = getMeasuredHeightWithMargins(child);
        layoutView(child, childLeft, bottom-top - getPaddingBottom() - height, child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Passing the running total as heightUsed shrinks each child's available height by
            // what the earlier children already took.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, childHeight);
            childHeight += getMeasuredHeightWithMargins(child);
        }
        int height = childHeight + getPaddingTop() + getPaddingBottom();
        // Width is taken straight from the spec size, while height never drops below the height
        // offered by the parent.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                Math.max(height, MeasureSpec.getSize(heightMeasureSpec)));
    }

    private int getMeasuredHeightWithMargins(View child) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
    }

    private void layoutView(View child, int left, int top, int width, int height) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
        left += layoutParams.leftMargin;
        top += layoutParams.topMargin;
        child.layout(left, top, left + width, top + height);
    }
}
