/*
 * Binds BaseCardActionActivity's text, date buttons and edit fields from a source view and sends
 * clicks on both date buttons to onDateClicked. It keeps the two button views so that unbind can
 * clear their click listeners as well as the activity fields; the base binding then clears the
 * toolbar and drawer fields.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class BaseCardActionActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BaseCardActionActivity target;

  /**
   * Kept only so unbind can remove the click listeners from these buttons.
   */
  private View fromDateView;
  private View toDateView;

  public BaseCardActionActivity_ViewBinding(BaseCardActionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous click listeners below refer to it.
   */
  public BaseCardActionActivity_ViewBinding(final BaseCardActionActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.minSuspendDays = Utils.findRequiredViewAsType(source, R.id.minSuspendDays, "field 'minSuspendDays'", TextView.class);
    // One lookup serves both the field and the click listener; castView then checks that the view
    // really is a Button.
    view = Utils.findRequiredView(source, R.id.fromDate, "field 'mFromDateButton' and method 'onDateClicked'");
    target.mFromDateButton = Utils.castView(view, R.id.fromDate, "field 'mFromDateButton'", Button.class);
    fromDateView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so a quick double tap opens one picker rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toDate, "field 'mToDateButton' and method 'onDateClicked'");
    target.mToDateButton = Utils.castView(view, R.id.toDate, "field 'mToDateButton'", Button.class);
    toDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateClicked(p0);
      }
    });
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", MaterialEditText.class);
    target.mCard = Utils.findRequiredViewAsType(source, R.id.card, "field 'mCard'", MaterialEditText.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'mUserName'", MaterialEditText.class);
  }

  @Override
  public void unbind() {
    BaseCardActionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.minSuspendDays = null;
    target.mFromDateButton = null;
    target.mToDateButton = null;
    target.mPhone = null;
    target.mCard = null;
    target.mUserName = null;

    // Clearing the listeners stops the buttons from calling into the activity after unbind.
    fromDateView.setOnClickListener(null);
    fromDateView = null;
    toDateView.setOnClickListener(null);
    toDateView = null;

    // The base unbind runs last and clears the toolbar, drawer and container fields.
    super.unbind();
  }
}
