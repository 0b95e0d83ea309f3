package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds an entering or leaving row of the visit history.
 */
public class VisitHistoryActivity$BorderViewHolder_ViewBinding implements Unbinder {
  private VisitHistoryActivity.BorderViewHolder target;

  public VisitHistoryActivity$BorderViewHolder_ViewBinding(VisitHistoryActivity.BorderViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitHistoryActivity.BorderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
