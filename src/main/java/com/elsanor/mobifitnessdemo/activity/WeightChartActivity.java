/*
 * Draws the user's weight history as a line chart against a flat line at the desired weight, one x
 * slot per calendar day. onCreate shows a loading state, attaches the presenter and asks it to
 * load data. The presenter calls back onDataLoaded with the account settings and the weights.
 * ChartBuilder then works out the date range, then the y range, then the zoom, and builds both
 * data sets over the same day indices.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;

import butterknife.BindView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeightChartActivity extends BaseMvpActivity<WeightChartPresenter> {
    /**
     * Padding, in weight units, added below the lowest and above the highest plotted value.
     */
    private static final int Y_RANGE_DELTA = 5;
    /**
     * Smallest date span the chart covers (90 days). This is also the span that fits on screen at
     * zoom 1.
     */
    private static final long MIN_DATE_SPAN = TimeUnit.DAYS.toMillis(90);

    @BindView(R.id.chart)
    LineChart mChart;

    private ViewStateSwitcher mViewStateSwitcher;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_weight_graph, "none", true);
        initChart();
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mChart, true);
        mViewStateSwitcher.switchToLoading(false);
        // The presenter is attached before loadData, because the result comes back through the
        // presenter's view.
        attachToPresenter();
        getPresenter().loadData();
    }

    private void initChart() {
        mChart.setDescription("");
        mChart.setGridBackgroundColor(Color.WHITE);
        mChart.getLegend().setEnabled(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getAxisRight().setEnabled(false);
        // The left axis does not start at zero, so the y range set in setYRange takes effect.
        mChart.getAxisLeft().setStartAtZero(false);
        mChart.setScaleEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setHighlightEnabled(false);
    }

    @Override
    protected WeightChartPresenter createPresenter() {
        return new WeightChartPresenter();
    }

    void onDataLoaded(AccountSettings accountSettings, List<Weight> weights) {
        mViewStateSwitcher.switchToMain(true);
        new ChartBuilder(accountSettings, weights).build();
    }

    /**
     * Builds the chart for one data set. build must call initDateRange first, because the x count,
     * the labels, the weight indices and the zoom all read minDate and maxDate.
     */
    private class ChartBuilder {
        private AccountSettings mAccountSettings;
        private List<Weight> weights;
        private long maxDate;
        private long minDate;

        private ChartBuilder(AccountSettings accountSettings, List<Weight> weights) {
            this.mAccountSettings = accountSettings;
            this.weights = weights;
        }

        public void build() {
            initDateRange();
            setYRange();
            setScale();
            LineData data = new LineData(getXValues());
            data.addDataSet(getDesiredWeightLine());
            data.addDataSet(getWeightLine());
            mChart.setData(data);
            mChart.invalidate();
        }

        /**
         * Treats weights as sorted oldest first. minDate is the start of the first weight's day.
         * maxDate is the last weight's time, pushed out to at least 90 days after minDate. An
         * empty list covers the 90 days from now.
         */
        private void initDateRange() {
            if (weights.isEmpty()) {
                minDate = System.currentTimeMillis();
                maxDate = minDate + MIN_DATE_SPAN;
            } else {
                minDate = TimeUtils.getDayStart(weights.get(0).getDate());
                maxDate = weights.get(weights.size() - 1).getDate();
                maxDate = Math.max(maxDate, minDate + MIN_DATE_SPAN);
            }
        }

        private int getXCount() {
            // One point per whole day, both ends included. A span of exactly 90 days gives 91.
            return (int) ((maxDate - minDate) / TimeUnit.DAYS.toMillis(1) + 1);
        }

        /**
         * One label per day from minDate through maxDate, so the labels match the x slots. Each
         * label shows only the month abbreviation.
         */
        private List<String> getXValues() {
            Calendar calendar = TimeUtils.getCalendar(minDate);
            List<String> labels = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM");
            while (calendar.getTimeInMillis() <= maxDate) {
                labels.add(simpleDateFormat.format(new Date(calendar.getTimeInMillis())));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            return labels;
        }

        /**
         * A horizontal line at the desired weight, with one entry for each x slot.
         */
        private LineDataSet getDesiredWeightLine() {
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < getXCount(); i++) {
                entries.add(new Entry(mAccountSettings.getDesiredWeight(), i));
            }

            LineDataSet dataSet = new LineDataSet(entries, "");
            dataSet.setDrawValues(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawCircles(false);
            dataSet.setColor(ViewUtils.getColor(WeightChartActivity.this, R.color.weight_chart_desired_line));
            return dataSet;
        }

        /**
         * Moves a calendar day by day from minDate until it reaches each weight's day, and uses
         * the number of days moved as the x index. Because the calendar never moves backward, the
         * weights must be in date order. Weights on the same day share an index.
         */
        private LineDataSet getWeightLine() {
            Calendar calendar = TimeUtils.getCalendar(minDate);
            List<Entry> weightEntries = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < weights.size(); i++) {
                Weight weight = weights.get(i);
                Calendar weightCalendar = TimeUtils.getCalendar(weight.getDate());
                while (calendar.get(Calendar.YEAR) < weightCalendar.get(Calendar.YEAR)
                        || calendar.get(Calendar.DAY_OF_YEAR) < weightCalendar.get(Calendar.DAY_OF_YEAR)) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    index++;
                }
                Entry entry = new Entry(weight.getWeight(), index);
                weightEntries.add(entry);
            }

            LineDataSet weightDataSet = new LineDataSet(weightEntries, "");
            weightDataSet.setDrawValues(false);
            weightDataSet.setDrawCircleHole(false);
            weightDataSet.setColor(Prefs.getColorSettings().getAccentColor());
            weightDataSet.setCircleColor(Prefs.getColorSettings().getAccentColor());
            weightDataSet.setLineWidth(getResources().getDimension(R.dimen.weight_chart_line_width));
            weightDataSet.setCircleSize(getResources().getDimension(R.dimen.weight_chart_circle_radius));
            return weightDataSet;
        }

        /**
         * Starts min and max at the desired weight and widens them with every weight, then pads
         * each side by 5. For example, a desired weight of 70 with weights from 65 to 80 gives an
         * axis of 60 to 85.
         */
        private void setYRange() {
            float min = mAccountSettings.getDesiredWeight();
            float max = mAccountSettings.getDesiredWeight();
            for (Weight weight : weights) {
                if (weight.getWeight() < min) {
                    min = weight.getWeight();
                } else if (weight.getWeight() > max) {
                    max = weight.getWeight();
                }
            }

            float allowedMin = min - Y_RANGE_DELTA;
            float allowedMax = max + Y_RANGE_DELTA;

            mChart.getAxisLeft().setAxisMinValue(allowedMin);
            mChart.getAxisLeft().setAxisMaxValue(allowedMax);
        }

        private void setScale() {
            // Zooms so that 90 days fill the screen. A 180-day span gives a scale of 2, and the
            // minimum span gives 1, so the chart is not zoomed.
            float scale = (maxDate - minDate) / ((float) MIN_DATE_SPAN);
            mChart.zoom(scale, 1f, 0f, 0f);
        }
    }
}
