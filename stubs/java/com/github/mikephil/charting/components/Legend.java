// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry serves: the
// chart's legend; the plain stand-in chart draws none, so it only keeps whether it is enabled.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
