/*
 * Looks up a checkable text view and a colour line inside one workout row's view and stores them
 * in its view holder. unbind clears both and may run only once.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one workout row of the filter.
 */
public class ScheduleFilterByWorkoutFragment$WorkoutViewHolder_ViewBinding implements Unbinder {
  private ScheduleFilterByWorkoutFragment.WorkoutViewHolder target;

  public ScheduleFilterByWorkoutFragment$WorkoutViewHolder_ViewBinding(ScheduleFilterByWorkoutFragment.WorkoutViewHolder target, View source) {
    this.target = target;

    target.checkView = Utils.findRequiredViewAsType(source, R.id.checkView, "field 'checkView'", CheckedTextView.class);
    // colorLine is bound as a plain View with no type check, so any view class with that id is
    // accepted.
    target.colorLine = Utils.findRequiredView(source, R.id.colorLine, "field 'colorLine'");
  }

  @Override
  public void unbind() {
    ScheduleFilterByWorkoutFragment.WorkoutViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkView = null;
    target.colorLine = null;
  }
}
