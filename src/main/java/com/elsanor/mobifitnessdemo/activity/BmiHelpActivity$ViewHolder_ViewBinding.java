package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one row of item_points_help, the layout PointsHelpActivity shares: its first text holds the
 * BMI value, its second the description.
 */
public class BmiHelpActivity$ViewHolder_ViewBinding implements Unbinder {
  private BmiHelpActivity.ViewHolder target;

  public BmiHelpActivity$ViewHolder_ViewBinding(BmiHelpActivity.ViewHolder target, View source) {
    this.target = target;

    target.value = Utils.findRequiredViewAsType(source, R.id.points, "field 'value'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.action, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    BmiHelpActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.value = null;
    target.description = null;
  }
}
