/*
 * Finds the points, date and title text views of one points history row in the source view and
 * puts them into the holder; unbind nulls them and the target so they are not kept after the row
 * is gone.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one points history row.
 */
public class PointsHistoryActivity$ViewHolder_ViewBinding implements Unbinder {
  private PointsHistoryActivity.ViewHolder target;

  public PointsHistoryActivity$ViewHolder_ViewBinding(PointsHistoryActivity.ViewHolder target, View source) {
    this.target = target;

    // A missing id, or a view that is not a TextView, makes these lookups throw instead of leaving
    // a null field.
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    PointsHistoryActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.points = null;
    target.date = null;
    target.title = null;
  }
}
