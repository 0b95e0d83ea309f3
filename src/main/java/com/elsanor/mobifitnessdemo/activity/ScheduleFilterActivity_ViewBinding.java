/*
 * Binds ScheduleFilterActivity's tab layout from a root view, using the window decor view when
 * none is given. unbind clears the field and then the base bindings, and it throws if called again
 * after the target has been cleared.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleFilterActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ScheduleFilterActivity target;

  public ScheduleFilterActivity_ViewBinding(ScheduleFilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScheduleFilterActivity_ViewBinding(ScheduleFilterActivity target, View source) {
    super(target, source);

    this.target = target;

    // The lookup fails at bind time if the layout has no view with this id, or if the view is not
    // a TabLayout.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    ScheduleFilterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;

    super.unbind();
  }
}
