/*
 * Binds the summary header row's icon, texts and action button to a HeaderViewHolder, with a click
 * on the action routed to payDebt through a listener that filters rapid repeat clicks. All four
 * views are required, so a row lacking any of them fails when it is bound; unbind nulls them,
 * removes the click listener and throws on a second call.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.AppImageView;

public class DebtManagementActivity$HeaderViewHolder_ViewBinding implements Unbinder {
  private DebtManagementActivity.HeaderViewHolder target;

  private View actionClickable;

  public DebtManagementActivity$HeaderViewHolder_ViewBinding(
      final DebtManagementActivity.HeaderViewHolder target, View source) {
    this.target = target;

    View view;
    target.debtIcon = Utils.findRequiredViewAsType(source, R.id.summary_icon, "field 'debtIcon'", AppImageView.class);
    target.debtSize = Utils.findRequiredViewAsType(source, R.id.summary_title, "field 'debtSize'", TextView.class);
    target.debtDescription = Utils.findRequiredViewAsType(source, R.id.summary_subtitle, "field 'debtDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.summary_action, "field 'action' and method 'payDebt'");
    // The same view is checked to be a TextView for the field, while the untyped reference is kept
    // for removing the listener later.
    target.action = Utils.castView(view, R.id.summary_action, "field 'action'", TextView.class);
    actionClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.payDebt();
      }
    });
  }

  @Override
  public void unbind() {
    DebtManagementActivity.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.debtIcon = null;
    target.debtSize = null;
    target.debtDescription = null;
    target.action = null;

    actionClickable.setOnClickListener(null);
    actionClickable = null;
  }
}
