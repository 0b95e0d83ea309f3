/*
 * Fills the schedule fragment's list, week strip, refresh layout and empty view from the inflated
 * layout, and clears them again on unbind. Each lookup is required, so a missing id throws instead
 * of leaving a field null.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.WeekView;

public class ScheduleFragment_ViewBinding implements Unbinder {
  private ScheduleFragment target;

  public ScheduleFragment_ViewBinding(ScheduleFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mWeekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'mWeekView'", WeekView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    // This replaces the empty-state view that onCreateView inflated separately.
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyText, "field 'mEmptyView'");
  }

  @Override
  public void unbind() {
    ScheduleFragment target = this.target;
    // A second unbind throws; the fields are nulled only on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mWeekView = null;
    target.mSwipeRefreshLayout = null;
    target.mEmptyView = null;
  }
}
