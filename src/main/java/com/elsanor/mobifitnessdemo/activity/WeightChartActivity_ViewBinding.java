/*
 * Connects WeightChartActivity's mChart field to the LineChart with the chart id. The root view
 * comes from the caller or from the window's decor view. unbind clears the field and then the base
 * bindings, and it throws if they were already cleared.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.elsanor.mobifitnessdemo.R;

public class WeightChartActivity_ViewBinding extends BaseActivity_ViewBinding {
    private WeightChartActivity target;

    public WeightChartActivity_ViewBinding(WeightChartActivity target) {
        // Uses the window's decor view as the root when no root view is given.
        this(target, target.getWindow().getDecorView());
    }

    public WeightChartActivity_ViewBinding(WeightChartActivity target, View source) {
        super(target, source);
        this.target = target;
        target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChart.class);
    }

    @Override
    public void unbind() {
        WeightChartActivity target = this.target;
        if (target == null) {
            // A second unbind fails here, because target is nulled right after this check.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mChart = null;

        super.unbind();
    }
}
