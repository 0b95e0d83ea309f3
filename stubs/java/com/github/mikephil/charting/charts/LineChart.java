// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves: keeps
// its data and draws each data set as a plain polyline (with circles) over the grid background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    /**
     * The legend and both axes only hold settings in this stub. onDraw draws none of them and
     * reads only the left axis's limits, while the library draws the legend, axes and labels.
     */
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private LineData mData;
    private float mScaleX = 1f;
    private float mScaleY = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDescription(String description) {
        // The stand-in draws no description.
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    // The stand-in takes no touch input, so the gesture switches below have nothing to switch.

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setData(LineData data) {
        mData = data;
    }

    public LineData getData() {
        return mData;
    }

    /**
     * Multiplies the zoom. The visible range stays anchored at the first x index and the lowest
     * value, whatever the centre given.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mScaleX *= scaleX;
        mScaleY *= scaleY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mGridBackgroundColor);
        if (mData == null) return;

        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                dataMin = Math.min(dataMin, entry.getVal());
                dataMax = Math.max(dataMax, entry.getVal());
            }
        }
        if (dataMin > dataMax) return;

        // Every data set is scaled against the left axis here, whereas the library places each set
        // on the axis it depends on.
        float yMin = mAxisLeft.getAxisMin(dataMin);
        float ySpan = (mAxisLeft.getAxisMax(dataMax) - yMin) / mScaleY;
        float xSpan = Math.max(1, mData.getXValCount() - 1) / mScaleX;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();

        for (LineDataSet set : mData.getDataSets()) {
            int count = set.getEntries().size();
            float[] points = new float[count * 2];
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntries().get(i);
                points[2 * i] = getPaddingLeft() + entry.getXIndex() / xSpan * width;
                points[2 * i + 1] = getPaddingTop() + height
                        - (ySpan == 0 ? 0.5f : (entry.getVal() - yMin) / ySpan) * height;
            }
            mPath.reset();
            for (int i = 0; i < count; i++) {
                if (i == 0) mPath.moveTo(points[0], points[1]); else mPath.lineTo(points[2 * i], points[2 * i + 1]);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(mPath, mPaint);
            if (!set.isDrawCirclesEnabled()) continue;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(points[2 * i], points[2 * i + 1], set.getCircleSize(), mPaint);
            }
        }
    }
}
