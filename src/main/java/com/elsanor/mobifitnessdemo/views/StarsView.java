/*
 * Draws a row of star drawables, with every star up to the selected index shown active and the
 * rest normal, and in click mode sets the selection from where a touch is released. init builds
 * the two drawables from styled attributes and sizes each star by the normal drawable's intrinsic
 * size. setCount and setRate replace the edge array and request layout, onMeasure fills in the
 * edges on every pass, and onDraw and touch handling read them. The selection is a 0-based index,
 * with -1 meaning none.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class StarsView extends View implements RatingView {

    private static final boolean DEBUG_MODE = false;

    /**
     * The order must match the indices used by the TypedArray getters in init.
     */
    private static final int[] ATTRS = new int[] {
            R.attr.normal_src,
            R.attr.normal_color,
            R.attr.active_src,
            R.attr.active_color,
            R.attr.star_margin,
            R.attr.fit_height,
    };
    /**
     * Star count; init and setCount always size the edge array to it.
     */
    private int mStarCount = 5;
    private int mSelectedStarIndex = -1;
    private Drawable mStarNormal;
    private Drawable mStarActive;

    private int mItemsMargin;
    private int mItemHeight;
    private int mItemWidth;
    // left and right edge of each star
    private int[][] itemLocation;

    private RatingChangedListener mListener;

    private boolean mIsWaitingClick;

    public StarsView(Context context) {
        super(context);
        init(null);
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StarsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public void setListener(RatingChangedListener listener) {
        mListener = listener;
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ATTRS);
        int normal_res = ta.getResourceId(0, R.drawable.ic_star_border_black_24dp);
        int normal_color = isInEditMode() ? Color.GRAY : ThemeUtils.enumToColor(ta.getColor(1, 0));
        int active_res = ta.getResourceId(2, R.drawable.ic_star_24dp);
        int active_color = isInEditMode() ? Color.RED : ThemeUtils.enumToColor(ta.getColor(3, 3));
        // Uses the stars_view_margin dimension when star_margin is absent.
        mItemsMargin = ta.getDimensionPixelSize(4, getResources().getDimensionPixelSize(R.dimen.stars_view_margin));
        ta.getBoolean(5, false);
        mStarNormal = ViewUtils.getTintedDrawable(getContext(), normal_res, normal_color);
        mStarActive = ViewUtils.getTintedDrawable(getContext(), active_res, active_color);
        ta.recycle();

        // Every star takes the normal drawable's intrinsic size, so the active drawable is drawn
        // into that same box.
        mItemHeight = mStarNormal.getIntrinsicHeight();
        mItemWidth = mStarNormal.getIntrinsicWidth();

        if (isInEditMode()) {
            mStarCount = 5;
            mSelectedStarIndex = 2;
        }
        // Allocated here so onMeasure and onDraw have an array even when setCount is never called.
        itemLocation = new int[mStarCount][2];

    }

    public void setCount(int itemCount, int selectedIndex) {
        mStarCount = itemCount;
        // A fresh array matching the new count, which onMeasure fills.
        itemLocation = new int[mStarCount][2];
        mSelectedStarIndex = selectedIndex;

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Edges are recomputed on every measure pass. With width 24 and margin 4 over 5 stars they
        // are [0,24], [28,52], [56,80], [84,108], [112,136], so the measured width is 5*24+4*4 =
        // 136.
        itemLocation[0][0] = 0;
        itemLocation[0][1] = mItemWidth;
        for (int idx = 1; idx < mStarCount; idx++) {
            itemLocation[idx][0] = itemLocation[idx - 1][1] + mItemsMargin;
            itemLocation[idx][1] = itemLocation[idx][0] + mItemWidth;
        }
        // The measure specs are ignored; the size is always the row of stars, one star high.
        setMeasuredDimension(mItemWidth * mStarCount + mItemsMargin * (mStarCount - 1), mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int idx = 0; idx < mStarCount; idx++) {
            // Stars at or below the selected index use the active drawable, so index 2 lights the
            // first three.
            Drawable item = idx <= mSelectedStarIndex ? mStarActive : mStarNormal;
            item.setBounds(itemLocation[idx][0], 0,itemLocation[idx][1], mItemHeight);
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isWaitingClick()) {
            return super.onTouchEvent(event);
        }
        // Selection happens on release, and the listener gets the 0-based index.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setRate(getRateByPosition(event.getX()));
            if (mListener != null) {
                mListener.onRatingChanged(mSelectedStarIndex);
            }
        }
        // Returning true in click mode consumes the DOWN event, which lets the later UP arrive
        // here.
        return true;
    }

    private int getRateByPosition(float x) {
        for (int idx = 0; idx < mStarCount; idx++) {
            // Edge pixels count as inside, so a shared edge picks the lower star; an x in a gap or
            // beyond the row keeps the current selection.
            if (x >= itemLocation[idx][0] && x <= itemLocation[idx][1]) {
                return idx;
            }
        }
        return mSelectedStarIndex;
    }

    public boolean isWaitingClick() {
        return mIsWaitingClick;
    }

    public void setWaitingClick(boolean waitingClick) {
        mIsWaitingClick = waitingClick;
    }

    @Override
    public void setRate(int rate) {
        // Only rates at or above the count are clamped, to the last star; negative rates pass
        // through.
        setCount(mStarCount, rate >= mStarCount ? mStarCount - 1 : rate);
    }

    @Override
    public int getSelectedRate() {
        // 1-based; returns 0 when nothing is selected.
        return mSelectedStarIndex + 1;
    }

}
