/*
 * Fills a points help row holder with its points and action text views found in the given source
 * view; unbind drops both references so the holder no longer keeps the row's views.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one row of item_points_help: the points and the action that earns them.
 */
public class PointsHelpActivity$ViewHolder_ViewBinding implements Unbinder {
  private PointsHelpActivity.ViewHolder target;

  public PointsHelpActivity$ViewHolder_ViewBinding(PointsHelpActivity.ViewHolder target, View source) {
    this.target = target;

    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
  }

  @Override
  public void unbind() {
    PointsHelpActivity.ViewHolder target = this.target;
    // Unbinding twice throws, since the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.points = null;
    target.action = null;
  }
}
