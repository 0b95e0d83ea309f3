/*
 * Draws a horizontal row of star drawables: every star up to the selected index uses the active
 * drawable and the rest use the normal one, and in click mode a tap sets the selection. init reads
 * the styled attributes once to build both drawables and the star size. setCount and setRate clear
 * the star edges and request layout, onMeasure rebuilds those edges, and onDraw and touch handling
 * read them. The selection is a 0-based index, with -1 meaning no star is active.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class StarsLargeView extends View implements RatingView {

    private static final boolean DEBUG_MODE = false;

    /**
     * The position of each entry is the index that init passes to the TypedArray getters, so the
     * order here must match those calls.
     */
    private static final int[] ATTRS = new int[] {
            R.attr.normal_src,
            R.attr.normal_color,
            R.attr.active_src,
            R.attr.active_color,
            R.attr.star_margin,
            R.attr.fit_height,
            android.R.attr.layout_height,
    };
    /**
     * Default count until setCount replaces it; the count and the edge array must agree for
     * drawing and hit tests.
     */
    private int mStarCount = 5;
    /**
     * 0-based index of the last active star; -1 leaves every star normal.
     */
    private int mSelectedStarIndex = -1;
    private Drawable mStarNormal;
    private Drawable mStarActive;

    private int mItemsMargin;
    private int mItemHeight;
    private int mItemWidth;
    // left and right edge of each star
    private int[][] itemLocation;

    private Paint paintDebug;
    private RatingChangedListener mListener;

    /**
     * When false, touches go to the default View handling and tapping cannot change the rating.
     */
    private boolean mIsWaitingClick;

    public StarsLargeView(Context context) {
        super(context);
        init(null);
    }

    public StarsLargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StarsLargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StarsLargeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public void setListener(RatingChangedListener listener) {
        mListener = listener;
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ATTRS);
        int normal_res = ta.getResourceId(0, R.drawable.ic_star_border_black_48dp);
        int normal_color = isInEditMode() ? Color.GRAY : ThemeUtils.enumToColor(ta.getColor(1, 0));
        int active_res = ta.getResourceId(2, R.drawable.ic_star_black_48dp);
        int active_color = isInEditMode() ? Color.RED : ThemeUtils.enumToColor(ta.getColor(3, 3));
        // Falls back to the stars_view_margin dimension when star_margin is not set.
        mItemsMargin = ta.getDimensionPixelSize(4, getResources().getDimensionPixelSize(R.dimen.stars_view_margin));
        boolean fit_height = ta.getBoolean(5, true);
        int layout_height = ta.getDimensionPixelSize(6, 0);
        mStarNormal = ViewUtils.getTintedDrawable(getContext(), normal_res, normal_color);
        mStarActive = ViewUtils.getTintedDrawable(getContext(), active_res, active_color);
        ta.recycle();

        // When layout_height gives a nonzero size and fit_height is on (its default), each star is
        // a square of that height; otherwise the normal drawable's intrinsic size is used.
        mItemHeight = (layout_height != 0 && fit_height) ? layout_height : mStarNormal.getIntrinsicHeight();
        mItemWidth = (layout_height != 0 && fit_height) ? layout_height : mStarNormal.getIntrinsicWidth();

        // The layout editor preview shows five stars with the third one active.
        if (isInEditMode()) {
            mStarCount = 5;
            mSelectedStarIndex = 2;
        }
        paintDebug = new Paint();
        paintDebug.setColor(Color.RED);
    }

    public void setCount(int itemCount, int selectedIndex) {
        mStarCount = itemCount;
        // Clearing the edges makes the next onMeasure rebuild them for the new count.
        itemLocation = null;
        mSelectedStarIndex = selectedIndex;

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Edges are built only after setCount clears them. With width 48 and margin 8 over 5 stars
        // they are [0,48], [56,104], [112,160], [168,216], [224,272], which gives a measured width
        // of 5*48+4*8 = 272.
        if (itemLocation == null) {
            itemLocation = new int[mStarCount][2];
            itemLocation[0][0] = 0;
            itemLocation[0][1] = mItemWidth;

            for (int idx = 1; idx < mStarCount; idx++) {
                itemLocation[idx][0] = itemLocation[idx - 1][1] + mItemsMargin;
                itemLocation[idx][1] = itemLocation[idx][0] + mItemWidth;
            }
        }
        // The measure specs are ignored, so the view is always exactly the row of stars, one star
        // high.
        setMeasuredDimension(mItemWidth * mStarCount + mItemsMargin * (mStarCount - 1), mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first measure there are no edges to draw at.
        if (itemLocation == null) {
            return;
        }
        for (int idx = 0; idx < mStarCount; idx++) {
            // With a selected index of 2, stars 0, 1 and 2 are active.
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
        // Selection happens on press, not on release, and the listener gets the 0-based index
        // rather than the 1-based value from getSelectedRate.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setRate(getRateByPosition(event.getX()));
            if (mListener != null) {
                mListener.onRatingChanged(mSelectedStarIndex);
            }
        }
        // Consuming every event in click mode keeps the gesture's later events coming to this
        // view.
        return true;
    }

    private int getRateByPosition(float x) {
        if (itemLocation == null) {
            return mSelectedStarIndex;
        }
        for (int idx = 0; idx < mStarCount; idx++) {
            // Both edges count as inside, so x = 48 matches star 0 before star 1. An x in a gap
            // such as 50, or past the last star, keeps the current selection.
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
        // Only the upper end is clamped: with 5 stars a rate of 7 becomes 4, while a negative rate
        // is kept and shows no active star.
        setCount(mStarCount, rate >= mStarCount ? mStarCount - 1 : rate);
    }

    @Override
    public int getSelectedRate() {
        // Returns a 1-based rating, or -1 when nothing is selected.
        return mSelectedStarIndex < 0 ? -1 : mSelectedStarIndex + 1;
    }

}
