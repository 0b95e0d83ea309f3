/*
 * Draws a horizontal row of numbered circles, 0 to mTotalCount - 1, as a score picker, and lets
 * touches pick one. onMeasure splits the width into equal circle slots plus margins and stores
 * each slot's left and right x in itemLocation, which both onDraw and touch hit-testing read.
 * onDraw tints one base circle drawable per slot, and the per-point helpers choose colours from
 * mSelectedRateIndex. Touches are handled only after setWaitingClick(true); each press or drag
 * selects the slot under the finger and notifies the listener. A negative selection marks every
 * slot active, so all slots are drawn in their score colours.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class RateNpsView extends View implements RatingView {
    private static final boolean DEBUG_MODE = false;
    /**
     * Order matters: init reads index 4 of the TypedArray as circle_margin, so new attributes must
     * be appended, not inserted.
     */
    private static final int[] ATTRS = new int[]{
            R.attr.normal_circle_color,
            R.attr.normal_text_color,
            R.attr.active_circle_color,
            R.attr.active_text_color,
            R.attr.circle_margin
    };
    /**
     * Score bands for active slots: indices below 7 use the negative colours, 7 and 8 the neutral
     * ones, and 9 and up the positive ones.
     */
    private final int NEUTRAL_INDEX = 7;
    private final int POSITIVE_INDEX = 9;
    private int mTotalCount = 11;
    /**
     * Holds the selected slot, or a negative value meaning nothing is picked yet, in which case
     * isActive treats every slot as active.
     */
    private int mSelectedRateIndex = -1;
    private int mBgColor;
    private int mBgColorNegative;
    private int mBgColorNeutral;
    private int mBgColorPositive;
    private int mTextColorLight;
    private int mTextColorDark;
    private int mItemWidth;
    private int mItemHeight;
    private int mItemsMargin;
    private int mItemPaddingTop;
    private Drawable mRateNormalDrawable;
    private TextPaint mNormalTextPaint;
    private TextPaint mActiveTextPaint;
    /**
     * For each slot, [0] is the left x and [1] the right x in pixels. A row must exist for every
     * index below mTotalCount, so the array is reallocated whenever the count changes.
     */
    private int[][] itemLocation;
    private RatingChangedListener mListener;
    private Paint debugPen = new Paint();
    private Rect mTextBounds;
    private String[] mRateLabels = null;
    private float mTextBaseLine;
    private boolean mIsWaitingClick;

    public RateNpsView(Context context) {
        super(context);
        mTextBounds = new Rect();
        init(null);
    }

    public RateNpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextBounds = new Rect();
        init(attrs);
    }

    public RateNpsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextBounds = new Rect();
        init(attrs);
    }

    @TargetApi(21)
    public RateNpsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mTextBounds = new Rect();
        init(attrs);
    }

    public void setListener(final RatingChangedListener listener) {
        mListener = listener;
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ATTRS);
        // Falls back to the circles_view_margin dimension when the layout sets no circle_margin.
        mItemsMargin = typedArray.getDimensionPixelSize(4, getResources().getDimensionPixelSize(R.dimen.circles_view_margin));
        mRateNormalDrawable = ViewUtils.getDrawable(getContext(), R.drawable.shape_rate_normal);
        initColors();
        initPaints();
        typedArray.recycle();
        if (isInEditMode()) {
            // preview values for the layout editor
            mTotalCount = 11;
            mSelectedRateIndex = 7;
        }

        // Allocated after the edit-mode override so the array size matches the final count.
        itemLocation = new int[mTotalCount][2];
        updateRateLabels();
    }

    private void initColors() {
        mBgColor = Color.parseColor("#BDBDBD");
        mBgColorNegative = Color.parseColor("#C70000");
        mBgColorNeutral = Color.parseColor("#FFA800");
        mBgColorPositive = Color.parseColor("#3A9944");
        mTextColorLight = Color.parseColor("#FFFFFF");
        mTextColorDark = Color.parseColor("#222222");
    }

    private void initPaints() {
        // A throwaway TextView is used only to resolve the caption text appearance into a size;
        // onMeasure later replaces that size with half the circle height.
        final TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(),
                R.style.TextAppearance_AppTheme_Caption);

        mNormalTextPaint = new TextPaint();
        mNormalTextPaint.setTextSize(textView.getTextSize());
        mNormalTextPaint.setTypeface(textView.getTypeface());
        mNormalTextPaint.setAntiAlias(true);
        mNormalTextPaint.setTextAlign(Paint.Align.CENTER);
        mNormalTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        mActiveTextPaint = new TextPaint();
        // The active paint starts as a copy of the normal one, so both share size, alignment and
        // anti-aliasing.
        mActiveTextPaint.set(mNormalTextPaint);
        mActiveTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void updateRateLabels() {
        // Labels are the plain indices, "0" to "10" for the default 11 slots.
        mRateLabels = new String[mTotalCount];
        for (int i = 0; i < mTotalCount; i++) {
            mRateLabels[i] = i + "";
        }


    }

    /**
     * The count must be at least 1, because onMeasure divides by it and always writes the first
     * slot. Layout is requested because slot widths depend on the count.
     */
    public void setTotalCount(final int totalCount) {
        mTotalCount = totalCount;
        updateRateLabels();
        itemLocation = new int[mTotalCount][2];
        requestLayout();
        invalidate();
    }

    /**
     * Unlike setRate, this stores the value unclamped and does not request a new layout.
     */
    public void setCount(final int count) {
        mSelectedRateIndex = count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: width 500, margin 10 and 11 slots leave 500 - 100 = 400 px for circles, which
        // is 36 px each by integer division; the 4 px left over stay empty at the right.
        int itemsWidthSum = getMeasuredWidth() - mItemsMargin * (mTotalCount - 1);
        mItemWidth = itemsWidthSum / mTotalCount;
        final int measuredHeight = getMeasuredHeight();
        // When the view is taller than a circle, this offset centres it vertically: height 61 and
        // width 41 give 10. Equal sizes give 0.
        if (mItemWidth < measuredHeight) {
            mItemPaddingTop = (measuredHeight - mItemWidth) / 2;
        } else if (mItemWidth > measuredHeight) {
            // A circle wider than the view gives a negative offset, e.g. width 41 and height 31
            // give -5, so the circle stays centred and overflows top and bottom equally.
            mItemPaddingTop = (measuredHeight - mItemWidth) / 2;
        } else {
            mItemPaddingTop = 0;
        }

        mItemHeight = mItemWidth;

        // Digits scale with the circle, at half its diameter.
        mActiveTextPaint.setTextSize(mItemHeight / 2f);
        mNormalTextPaint.setTextSize(mItemHeight / 2f);

        // Measures "1" to get a digit's glyph height and puts the baseline half that height below
        // the vertical centre: a 60 px view and a 12 px glyph give a baseline at 36.
        mNormalTextPaint.getTextBounds("1", 0, "1".length(), mTextBounds);
        mTextBaseLine = measuredHeight / 2f + mTextBounds.height() / 2f;

        // Slots chain left to right: with 36 px circles and 10 px margins, slot 0 spans 0–36, slot
        // 1 spans 46–82 and slot 2 spans 92–128.
        itemLocation[0][0] = 0;
        itemLocation[0][1] = mItemWidth;
        for (int i = 1; i < mTotalCount; i++) {
            itemLocation[i][0] = itemLocation[i - 1][1] + mItemsMargin;
            itemLocation[i][1] = itemLocation[i][0] + mItemWidth;
        }


    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // startX advances by the same step as itemLocation, so it equals each slot's left edge;
        // with centre alignment the label lands in the slot's middle.
        int startX = 0;

        for (int i = 0; i < mTotalCount; i++) {
            // The paint is fetched for each slot because getTextPaintForPoint sets the colour in
            // place on one of two shared paints.
            final TextPaint textPaint = getTextPaintForPoint(i);
            final Drawable normalDrawable = getDrawableForPoint(i);

            normalDrawable.setBounds(itemLocation[i][0], mItemPaddingTop, itemLocation[i][1], mItemHeight + mItemPaddingTop);
            normalDrawable.draw(canvas);
            canvas.drawText(mRateLabels[i], startX + mItemWidth / 2, mTextBaseLine, textPaint);
            startX += mItemWidth + mItemsMargin;
        }
    }

    private Drawable getDrawableForPoint(final int index) {

        final int rateBgColor = getBgColorForPoint(index);
        return ViewUtils.getTintedDrawable(mRateNormalDrawable, rateBgColor);
    }

    private int getBgColorForPoint(final int i) {
        if (!isActive(i)) {
            return mBgColor;
        }
        // Example: selecting 8 colours only slot 8, in the neutral colour. With no selection, slot
        // 3 gets the negative colour, slot 7 the neutral and slot 10 the positive.
        return i < NEUTRAL_INDEX ? mBgColorNegative : i < POSITIVE_INDEX ? mBgColorNeutral : mBgColorPositive;
    }

    private TextPaint getTextPaintForPoint(final int i) {
        final TextPaint textPaint = isActive(i) ? mActiveTextPaint : mNormalTextPaint;
        textPaint.setColor(getTextColorForPoint(i));
        return textPaint;
    }

    private int getTextColorForPoint(final int i) {
        if (!isActive(i)) {
            return mTextColorLight;
        }
        // Inactive slots and the negative band use light text; the neutral and positive bands use
        // dark text.
        return i < NEUTRAL_INDEX ? mTextColorLight : mTextColorDark;
    }

    private boolean isActive(final int i) {
        // True for the selected slot, or for every slot while the selection is negative.
        return i == mSelectedRateIndex || mSelectedRateIndex < 0;
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches go to the base View unless the view is waiting for a pick.
        if (!isWaitingClick()) {
            return super.onTouchEvent(event);
        }
        // Both press and drag select, so sliding a finger moves the selection; release and other
        // actions are consumed without any change.
        final boolean action = event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE;
        if (action) {
            final int touchedItem = getRateByPosition(event.getX());
            setRate(touchedItem);
            if (mListener != null) {
                // The listener fires on every press and move event, even when the slot is
                // unchanged, and receives the clamped index.
                mListener.onRatingChanged(mSelectedRateIndex);
            }
        }
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    private int getRateByPosition(final float x) {
        for (int i = 0; i < mTotalCount; i++) {
            // Bounds are inclusive. An x in a margin gap or past the last slot matches nothing,
            // e.g. x = 40 with the slots above.
            if (x >= itemLocation[i][0] && x <= itemLocation[i][1]) {
                return i;
            }
        }
        // A miss returns the current selection, so such a touch changes nothing.
        return mSelectedRateIndex;
    }

    public boolean isWaitingClick() {
        return mIsWaitingClick;
    }

    public void setWaitingClick(boolean waitingClick) {
        mIsWaitingClick = waitingClick;
    }

    @Override
    public void setRate(int rate) {
        // Only the upper end is clamped: 15 with 11 slots becomes 10, while a negative value
        // passes through and shows every slot active.
        mSelectedRateIndex = Math.min(rate, mTotalCount - 1);
        requestLayout();
        invalidate();
    }

    @Override
    public int getSelectedRate() {
        return mSelectedRateIndex;
    }
}
