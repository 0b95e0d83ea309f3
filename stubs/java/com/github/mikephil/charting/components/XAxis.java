// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves: the
// x axis settings; the plain stand-in chart draws no axis, so it only keeps them.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private boolean mEnabled = true;
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
