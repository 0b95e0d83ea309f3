package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one guest visit row.
 */
public class GuestVisitHistoryActivity$VisitViewHolder_ViewBinding implements Unbinder {
  private GuestVisitHistoryActivity.VisitViewHolder target;

  public GuestVisitHistoryActivity$VisitViewHolder_ViewBinding(GuestVisitHistoryActivity.VisitViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.visitDate = Utils.findRequiredViewAsType(source, R.id.visitDate, "field 'visitDate'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    GuestVisitHistoryActivity.VisitViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.visitDate = null;
    target.divider = null;
  }
}
