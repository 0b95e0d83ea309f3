package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds an event row of the visit history.
 */
public class VisitHistoryActivity$EventViewHolder_ViewBinding implements Unbinder {
  private VisitHistoryActivity.EventViewHolder target;

  public VisitHistoryActivity$EventViewHolder_ViewBinding(VisitHistoryActivity.EventViewHolder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.arrivalStatusView = Utils.findRequiredViewAsType(source, R.id.arrivalStatus, "field 'arrivalStatusView'", TextView.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeView'", TextView.class);
    target.serviceCountView = Utils.findRequiredViewAsType(source, R.id.serviceCount, "field 'serviceCountView'", TextView.class);
    target.roomView = Utils.findRequiredViewAsType(source, R.id.room, "field 'roomView'", TextView.class);
    target.trainerView = Utils.findRequiredViewAsType(source, R.id.trainer, "field 'trainerView'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitHistoryActivity.EventViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.arrivalStatusView = null;
    target.statusView = null;
    target.timeView = null;
    target.serviceCountView = null;
    target.roomView = null;
    target.trainerView = null;
  }
}
