/*
 * Fills the tutorial controller's three view fields from a source view and fails with the field
 * name if a view is missing or has the wrong type. Unbinding nulls those fields and drops the
 * target, and a second unbind throws IllegalStateException.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.WeekView;

public class ScheduleTutorialController_ViewBinding implements Unbinder {
  private ScheduleTutorialController target;

  public ScheduleTutorialController_ViewBinding(ScheduleTutorialController target, View source) {
    this.target = target;

    target.weekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'weekView'", WeekView.class);
    target.weekViewContainer = Utils.findRequiredView(source, R.id.weekViewContainer, "field 'weekViewContainer'");
    target.filterText = Utils.findRequiredViewAsType(source, R.id.filterText, "field 'filterText'", TextView.class);
  }

  @Override
  public void unbind() {
    ScheduleTutorialController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weekView = null;
    target.weekViewContainer = null;
    target.filterText = null;
  }
}
