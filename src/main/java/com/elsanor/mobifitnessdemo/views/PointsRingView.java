/*
 * Draws a ring inside the view's bounds: a full circle in the normal color, then an arc in the
 * accent color that covers mPercent of the circle, starting at the top. setPercent stores the
 * fraction and invalidates so onDraw repaints; the stroke width and both colors are fixed at
 * construction.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class PointsRingView extends View {
    private Paint mPaint;
    private float mWidth;
    /**
     * A fraction where 1 means the full ring; it starts at 0.4 until setPercent is called.
     */
    private float mPercent = 0.4f;

    private int mNormalColor;
    private int mSelectedColor;

    private RectF mRect = new RectF();

    public PointsRingView(@NonNull Context context) {
        super(context);
        init();
    }

    public PointsRingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointsRingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PointsRingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mWidth = getResources().getDimension(R.dimen.points_ring_width);

        mNormalColor = getResources().getColor(R.color.points_ring_normal);
        // In the layout editor (isInEditMode), red is used instead of the accent color read from
        // Prefs.
        mSelectedColor = isInEditMode() ? Color.RED : Prefs.getColorSettings().getAccentColor();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mWidth);
    }

    public float getPercent() {
        return mPercent;
    }

    public void setPercent(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mRect.left = 0;
        mRect.right = this.getWidth();
        mRect.top = 0;
        mRect.bottom = this.getHeight();
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // view. Example: a 10px stroke on a 100x100 view is drawn along a 5 to 95 square.
        mRect.inset(mWidth / 2, mWidth/2);
        mPaint.setColor(mNormalColor);
        canvas.drawArc(mRect, 0, 360, false, mPaint);

        // Progress arc starts at the top and runs clockwise
        mPaint.setColor(mSelectedColor);
        canvas.drawArc(mRect, -90, getSweepAngle(), false, mPaint);
    }

    private float getSweepAngle() {
        // Example: 0.4 gives a 144-degree sweep; the fraction is not clamped.
        return mPercent * 360f;
    }
}
