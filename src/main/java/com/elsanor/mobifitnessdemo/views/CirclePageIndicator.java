/*
 * Draws a centred row of page dots for a ViewPager and keeps the filled dot in step with the
 * pager's current page. Until setPager runs, the page count is zero, so measuring yields only
 * padding and drawing paints nothing. After setPager, a page selection or an adapter data change
 * updates mCurrentPage and redraws; a data change also remeasures. Scroll and scroll-state events
 * go straight to the optional listener.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager, with the current page's circle filled white and
 * the others half transparent. The row is centred in the view.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int COLOR_CURRENT = Color.WHITE;
    private static final int COLOR_OTHER = 0x80FFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are set in init from dp values: a 4dp radius and an 8dp gap, which on a density-2
     * screen are 8px and 16px.
     */
    private float mRadius;
    private float mSpacing;

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The pager handles the change first, so its current item is already updated.
            mCurrentPage = mPager.getCurrentItem();
            // Layout is requested because the page count, and so the measured row width, can
            // change with the data.
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mSpacing = 8 * density;
    }

    /**
     * The pager must already have its adapter: the indicator follows that adapter's changes.
     */
    public void setPager(ViewPager pager) {
        mPager = pager;
        mPager.addOnPageChangeListener(this);
        mPager.getAdapter().registerDataSetObserver(mDataSetObserver);
        // Later updates come only from events, so the pager's page at this moment is read
        // directly.
        mCurrentPage = mPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * Gets the pager's page events after the indicator has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        return mPager == null ? 0 : mPager.getAdapter().getCount();
    }

    private float getRowWidth(int count) {
        // Three dots of radius 4 with spacing 8 give 3*8 + 2*8 = 40; a count of zero gives 0
        // rather than the -8 that (count - 1) would add.
        return count == 0 ? 0 : count * 2 * mRadius + (count - 1) * mSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row width is rounded up and padding added; resolveSize then keeps, caps or replaces
        // it according to the parent's measure spec.
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(getRowWidth(getPageCount()));
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row's left edge is centred in the content area, and mRadius moves to the first dot's
        // centre: content 100 and row 40 put it at paddingLeft + 30 + 4.
        float cx = getPaddingLeft() + (contentWidth - getRowWidth(count)) / 2 + mRadius;
        float cy = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            // If mCurrentPage matches no index, every dot is drawn in the dimmed colour.
            mPaint.setColor(i == mCurrentPage ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawCircle(cx, cy, mRadius, mPaint);
            // The next centre is one diameter plus the gap further right.
            cx += 2 * mRadius + mSpacing;
        }
    }
}
