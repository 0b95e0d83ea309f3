/*
 * Binds the deposit header row's views to a DebtDepositHolder and wires its replenish view to the
 * holder's replenish method through a listener that filters rapid repeat clicks; unbind undoes
 * both and may run only once.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class DebtManagementActivity$DebtDepositHolder_ViewBinding implements Unbinder {
  private DebtManagementActivity.DebtDepositHolder target;

  private View replenishClickable;

  public DebtManagementActivity$DebtDepositHolder_ViewBinding(
      final DebtManagementActivity.DebtDepositHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the row lacks the view, and the quoted text names the field in that
    // error.
    target.balance = Utils.findRequiredViewAsType(source, R.id.debt_deposit_balance, "field 'balance'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.debt_deposit_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.debt_deposit_replenish, "field 'replenish' and method 'replenish'");
    target.replenish = view;
    // Kept so unbind can still detach the listener after target.replenish has been nulled.
    replenishClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.replenish(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DebtManagementActivity.DebtDepositHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.balance = null;
    target.title = null;
    target.replenish = null;

    replenishClickable.setOnClickListener(null);
    replenishClickable = null;
  }
}
