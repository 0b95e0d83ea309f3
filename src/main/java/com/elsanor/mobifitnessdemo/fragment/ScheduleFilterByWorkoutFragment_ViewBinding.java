/*
 * Looks up the list of a ScheduleFilterByWorkoutFragment by id, requiring an ExpandableListView
 * rather than a plain ListView. unbind clears the field and throws if called again.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the workout filter list.
 */
public class ScheduleFilterByWorkoutFragment_ViewBinding implements Unbinder {
  private ScheduleFilterByWorkoutFragment target;

  public ScheduleFilterByWorkoutFragment_ViewBinding(ScheduleFilterByWorkoutFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    ScheduleFilterByWorkoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
