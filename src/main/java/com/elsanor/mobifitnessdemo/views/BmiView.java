/*
 * Horizontal BMI scale. It draws a rounded bar split into equal thirds for the low, normal and
 * high ranges, shown dimmed with separators and diagonal stripes. Over that it draws a full-color
 * gradient from the left edge up to the current value, with a circular marker at that point.
 * setValue stores the value and triggers a redraw, and onDraw recomputes every position from the
 * current width. The gradient shader also depends on the width, so it is rebuilt in onSizeChanged.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;

public class BmiView extends View {

    private int mHeight;

    private Paint mGradientPaint;
    private LinearGradient mGradient;

    private RectF mRect = new RectF();
    private Path mPath;
    private Paint mPaint;

    private float mValue;

    private float mCornerRadius;

    private int mLineHeight;

    private int mLowColor;
    private int mLowDimColor;
    private int mNormalColor;
    private int mNormalDimColor;
    private int mHighColor;
    private int mHighDimColor;

    private int mLineColor;

    private float mLineSideMargin;
    private float mSeparatorWidth;

    private float mTiltedLineWidth;
    private float mTiltedLineDistance;

    /**
     * Each BMI range maps onto one third of the bar whatever its span, so the scale is not linear:
     * the 6.5 units of the normal range take as much width as the 18.5 units of the low range.
     */
    private final Interval mLowInterval = new Interval(0, 18.5f);
    private final Interval mNormalInterval = new Interval(18.5f, 25);
    private final Interval mHighInterval = new Interval(25, 40);

    public BmiView(Context context) {
        super(context);
        init();
    }

    public BmiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BmiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    public BmiView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        // Software rendering is used so that the clipPath calls in onDraw, including the
        // Region.Op.REPLACE one, are carried out on canvases where hardware acceleration does not
        // support them.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mHeight = getResources().getDimensionPixelSize(R.dimen.bmi_view_height);
        mLineHeight = getResources().getDimensionPixelSize(R.dimen.bmi_line_height);

        mCornerRadius = getResources().getDimension(R.dimen.bmi_corner_radius);

        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mGradientPaint = new Paint();
        mGradientPaint.setAntiAlias(true);
        mGradientPaint.setStyle(Paint.Style.FILL);
        createGradient();

        mLineSideMargin = getResources().getDimension(R.dimen.base_padding);

        mLowColor = getResources().getColor(R.color.bmi_low);
        mLowDimColor = getResources().getColor(R.color.bmi_low_dim);

        mNormalColor = getResources().getColor(R.color.bmi_normal);
        mNormalDimColor = getResources().getColor(R.color.bmi_normal_dim);

        mHighColor = getResources().getColor(R.color.bmi_high);
        mHighDimColor = getResources().getColor(R.color.bmi_high_dim);

        mLineColor = getResources().getColor(R.color.bmi_line);

        mSeparatorWidth = getResources().getDimension(R.dimen.bmi_separator_width);
        mTiltedLineWidth = getResources().getDimension(R.dimen.bmi_tilted_line_width);
        mTiltedLineDistance = getResources().getDimension(R.dimen.bmi_tilted_line_distance);

    }

    /**
     * Only a redraw is requested, because the measured size does not depend on the value. The
     * default of 0 puts the filled end at the left margin.
     */
    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent spec's size whatever its mode. The height is always
        // mHeight, which matches the marker circle's diameter of mHeight.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The gradient's stop positions depend on the bar width, so they are recomputed on every
        // size change.
        createGradient();
    }

    private void createGradient() {
        // Each color appears twice so that each range has a solid stretch and only the short span
        // between the paired stops blends.
        final int[] gradientColors = new int[]{mLowColor, mLowColor, mNormalColor, mNormalColor, mHighColor, mHighColor};

        // Half the width of the color transition relative to the whole bar.
        float transitionRatio = getResources().getDimension(R.dimen.bmi_gradient_width)
                / (getWidth() - mLineSideMargin * 2) / 2;
        // The stops sit around the thirds at 0.33 and 0.66. For example, a 600 px inner bar and a
        // 30 px gradient width give a transitionRatio of 0.025, so the stops are 0, 0.305, 0.355,
        // 0.635, 0.685 and 1: solid low up to 0.305, a blend to normal until 0.355, and so on.
        final float[] gradientPositions = new float[]{
                0, 0.33f - transitionRatio, 0.33f + transitionRatio,
                0.66f - transitionRatio, 0.66f + transitionRatio, 1
        };

        // The shader spans the bar between the side margins, and CLAMP extends its edge colors
        // beyond them.
        mGradient = new LinearGradient(mLineSideMargin, 0, getWidth() - mLineSideMargin, 0,
                gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        mGradientPaint.setShader(mGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath.reset();

        // The bar is mLineHeight tall, centred vertically and inset by mLineSideMargin on both
        // sides.
        int lineTop = (getHeight() - mLineHeight) / 2;
        float left = mLineSideMargin;
        float top = lineTop;
        float right = getWidth() - mLineSideMargin;
        float bottom = mLineHeight + lineTop;

        mRect.set(left, top, right, bottom);
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CCW);

        // Clips the dim blocks, separators and stripes drawn next to this rounded bar outline.
        canvas.clipPath(mPath);

        // Draw blocks
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setColor(mLowDimColor);
        canvas.drawRect(left, top, getNormalStart(), bottom, mPaint);

        mPaint.setColor(mNormalDimColor);
        canvas.drawRect(getNormalStart(), top, getHighStart(), bottom, mPaint);

        mPaint.setColor(mHighDimColor);
        canvas.drawRect(getHighStart(), top, right, bottom, mPaint);

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mLineColor);

        // Draw separator lines
        canvas.drawRect(getNormalStart(), top, getNormalStart() + mSeparatorWidth, bottom, mPaint);
        canvas.drawRect(getHighStart(), top, getHighStart() + mSeparatorWidth, bottom, mPaint);

        // Draw tilted lines
        mPaint.setStrokeWidth(mTiltedLineWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        // Each stripe runs from (x, bottom) to (x + mLineHeight, top), so it rises at 45 degrees.
        // The start value puts the first stripe's top end one spacing right of the left margin,
        // and the clip trims the parts outside the bar.
        for (float x = mLineSideMargin - mLineHeight + mTiltedLineDistance; x < right; x += mTiltedLineDistance) {
            canvas.drawLine(x, bottom, x + mLineHeight, top, mPaint);
        }

        // Draw gradient
        mPath.reset();
        mRect.set(left, top, getValuePoint(), bottom);
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CCW);
        // The circle has radius mHeight/2 and is centred at the view's vertical middle, so it is
        // taller than the bar. The union of the bar and the circle forms the filled shape.
        mPath.addCircle(getValuePoint(), mHeight / 2, mHeight / 2, Path.Direction.CCW);

        // REPLACE discards the earlier bar clip, so the marker circle can reach above and below
        // the bar. Drawing the full-size gradient rectangle inside this clip shows the gradient
        // only in the filled part and the circle.
        canvas.clipPath(mPath, Region.Op.REPLACE);
        canvas.drawRect(0, 0, getWidth(), mHeight, mGradientPaint);
    }

    private float getNormalStart() {
        return mLineSideMargin + getIntervalWidth();
    }

    private float getHighStart() {
        return mLineSideMargin + getIntervalWidth() * 2;
    }

    private float getIntervalWidth() {
        return (getWidth() - mLineSideMargin * 2) / 3;
    }

    /**
     * Converts mValue to an x position by finding its range and scaling its 0..1 fraction onto
     * that range's third. For example, a width of 660 and a margin of 30 give thirds of 200 px;
     * BMI 22 falls in the normal range with a fraction of (22-18.5)/6.5 ≈ 0.54, so x ≈ 230 + 108 =
     * 338. Values outside the low and normal ranges fall through to the high mapping.
     */
    private float getValuePoint() {
        if (mLowInterval.contains(mValue)) {
            return mLineSideMargin + getIntervalWidth() * mLowInterval.getValue01(mValue);
        }
        if (mNormalInterval.contains(mValue)) {
            return getNormalStart() + getIntervalWidth() * mNormalInterval.getValue01(mValue);
        }

        // Values above the high interval are clamped to the end of the bar.
        float rightInterval = getHighStart() + getIntervalWidth() * (mHighInterval.getValue01(mValue));
        // For the same widths, BMI 50 gives a fraction of 25/15 ≈ 1.67 and x ≈ 430 + 333 = 763,
        // which is clamped to 630, the bar's right end.
        return Math.min(rightInterval, getWidth() - mLineSideMargin);
    }

    private static class Interval {
        public final float start;
        public final float end;

        private Interval(float start, float end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Both ends are inclusive, so a boundary value such as 18.5 belongs to two intervals.
         * Because getValuePoint checks low before normal, 18.5 maps to the normal start either
         * way.
         */
        public boolean contains(float value) {
            return start <= value && value <= end;
        }

        /**
         * Gives the fraction of the way from start to end. Values outside the interval give
         * results below 0 or above 1, which are not clamped here.
         */
        public float getValue01(float value) {
            return (value - start) / (end - start);
        }
    }

}
