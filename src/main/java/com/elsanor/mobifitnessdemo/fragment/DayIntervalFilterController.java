/*
 * Adds a "time of day" filter to a container: a subheader followed by checkable rows for morning,
 * afternoon and evening. Each row is bound to a period in a shared ScheduleFilter. A click toggles
 * the row, writes the new state into the filter and posts a DayIntervalFilterChangedEvent on the
 * default EventBus. Every registered controller, this one included, then re-reads the filter on
 * the main thread, so several controllers over one filter stay in step. The controller registers
 * itself in the constructor, and destroy must be called to unregister it.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class DayIntervalFilterController {

    private final ViewGroup mContainer;
    private final ScheduleFilter mFilter;

    /**
     * Maps each period to its row so updateView can set every check mark from the filter.
     */
    private final Map<ScheduleFilter.DayPeriod, CheckedTextView> mItems = new HashMap<>();

    /**
     * True only while updateView is copying the filter state into the rows; clicks arriving then
     * are ignored.
     */
    private boolean mPreventOnClick;

    public DayIntervalFilterController(ViewGroup container, ScheduleFilter filter) {
        mContainer = container;
        mFilter = filter;

        buildUi();
        EventBus.getDefault().register(this);
    }

    private void buildUi() {
        // Each view is inserted at index 0, so the reverse call order ends with the subheader,
        // morning, afternoon, evening at the top of the container, ahead of any existing children.
        mContainer.addView(inflateItem(R.string.schedule_filter_evening, ScheduleFilter.DayPeriod.EVENING), 0);
        mContainer.addView(inflateItem(R.string.schedule_filter_afternoon, ScheduleFilter.DayPeriod.AFTERNOON), 0);
        mContainer.addView(inflateItem(R.string.schedule_filter_morning, ScheduleFilter.DayPeriod.MORNING), 0);
        mContainer.addView(inflateSubheader(R.string.schedule_filter_time_of_day), 0);

        updateView();
    }

    private View inflateSubheader(int title) {
        View view = LayoutInflater.from(mContainer.getContext()).inflate(R.layout.list_subheader, mContainer, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        return view;
    }

    private CheckedTextView inflateItem(int title, ScheduleFilter.DayPeriod period) {
        final CheckedTextView view = (CheckedTextView) LayoutInflater.from(mContainer.getContext())
                .inflate(R.layout.item_filter, mContainer, false);
        view.setText(title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPreventOnClick)
                    return;

                // The row's check state is toggled first, and its new value is what gets stored in
                // the filter.
                view.toggle();
                mFilter.setPeriodSelected(period, view.isChecked());

                // The event has no payload; receivers re-read the shared filter instead.
                EventBus.getDefault().post(new DayIntervalFilterChangedEvent());
            }
        });
        mItems.put(period, view);
        return view;
    }

    public void updateView() {
        mPreventOnClick = true;

        for (Map.Entry<ScheduleFilter.DayPeriod, CheckedTextView> entry : mItems.entrySet()) {
            entry.getValue().setChecked(mFilter.isPeriodSelected(entry.getKey()));
        }

        mPreventOnClick = false;
    }

    /**
     * EventBus calls this on the main thread for each posted change event, including those from
     * this controller's own clicks.
     */
    public void onEventMainThread(DayIntervalFilterController.DayIntervalFilterChangedEvent event) {
        updateView();
    }

    /**
     * Unregisters from the default bus; without it the bus keeps referencing this controller and
     * its views.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    public static class DayIntervalFilterChangedEvent {
    }
}
