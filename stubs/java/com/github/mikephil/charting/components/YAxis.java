// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves: a y
// axis; its value range (fixed, or taken from the data) is what the stand-in chart scales by.
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean mEnabled = true;
    private boolean mStartAtZero = true;
    private Float mAxisMinValue;
    private Float mAxisMaxValue;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    /**
     * The lowest value shown: the fixed minimum if set, else the data's, lowered to 0 when the
     * axis starts at zero.
     */
    public float getAxisMin(float dataMin) {
        if (mAxisMinValue != null) return mAxisMinValue;
        return mStartAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    public float getAxisMax(float dataMax) {
        return mAxisMaxValue != null ? mAxisMaxValue : dataMax;
    }
}
