/*
 * Binds a debt record row's views to a DebtRecordHolder and connects the check box and purchase
 * views to its click handlers. The check box, purchase view and shadow are looked up so that a
 * missing view yields null instead of an error, and a listener is attached only to a view that was
 * found. unbind clears the fields, detaches only the listeners that were actually attached, and
 * throws if called a second time.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.AppTextView;

public class DebtManagementActivity$DebtRecordHolder_ViewBinding implements Unbinder {
  private DebtManagementActivity.DebtRecordHolder target;

  private View checkBoxClickable;
  private View purchaseClickable;

  public DebtManagementActivity$DebtRecordHolder_ViewBinding(
      final DebtManagementActivity.DebtRecordHolder target, View source) {
    this.target = target;

    View view;
    target.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", AppTextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.dateTime, "field 'time'", TextView.class);
    view = source.findViewById(R.id.checkbox);
    // castView passes a null view through as null, so checkBox is null when the row has no check
    // box.
    target.checkBox = Utils.castView(view, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    if (view != null) {
      checkBoxClickable = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onCheckClick(clicked);
        }
      });
    }
    target.shadow = source.findViewById(R.id.disabled_shadow);
    view = source.findViewById(R.id.purchase);
    if (view != null) {
      purchaseClickable = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onPurchaseSingleDebt();
        }
      });
    }
  }

  @Override
  public void unbind() {
    DebtManagementActivity.DebtRecordHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cost = null;
    target.title = null;
    target.time = null;
    target.checkBox = null;
    target.shadow = null;

    // The null checks mirror the conditional wiring in the constructor: a listener exists only if
    // its view was found.
    if (checkBoxClickable != null) {
      checkBoxClickable.setOnClickListener(null);
      checkBoxClickable = null;
    }
    if (purchaseClickable != null) {
      purchaseClickable.setOnClickListener(null);
      purchaseClickable = null;
    }
  }
}
