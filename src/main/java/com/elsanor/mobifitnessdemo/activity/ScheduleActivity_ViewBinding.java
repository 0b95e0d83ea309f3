/*
 * Binds ScheduleActivity's club spinner from a root view, using the window decor view when none is
 * given. unbind clears the spinner and throws if called a second time, and the super calls handle
 * the base class's bindings.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ScheduleActivity target;

  public ScheduleActivity_ViewBinding(ScheduleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScheduleActivity_ViewBinding(ScheduleActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mClubSpinner = Utils.findRequiredViewAsType(source, R.id.clubSpinner, "field 'mClubSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    ScheduleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClubSpinner = null;

    super.unbind();
  }
}
