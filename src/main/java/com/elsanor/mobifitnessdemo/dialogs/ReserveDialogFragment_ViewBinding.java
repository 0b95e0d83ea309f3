/*
 * Binds the views and click handlers that ReserveDialogFragment declares through ButterKnife
 * annotations. The constructor looks up each annotated view in the inflated layout and assigns it
 * to the fragment's field. It wires the four stage buttons to onButtonClick and the hide-details
 * view to hideDetails. The clickable views are kept in fields so unbind can detach their
 * listeners; unbind then clears those fields and the fragment's view fields, and it may run only
 * once.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.SkuListView;

public class ReserveDialogFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, where it is cleared so that a second unbind call can be detected.
   */
  private ReserveDialogFragment target;

  /**
   * Clickable views kept only so unbind can remove their listeners.
   */
  private View view2131362011;

  private View view2131362010;

  private View view2131362012;

  private View view2131362284;

  private View view2131362100;

  public ReserveDialogFragment_ViewBinding(final ReserveDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an error naming the field when the layout lacks the id, so the
    // layout and the annotated fields must stay in step.
    target.mQuestionFrame = Utils.findRequiredView(source, R.id.dialog_reserve_question_frame, "field 'mQuestionFrame'");
    target.mFinishedFrame = Utils.findRequiredView(source, R.id.dialog_reserve_finished_frame, "field 'mFinishedFrame'");
    target.mMessageFrame = Utils.findRequiredView(source, R.id.dialog_reserve_message_frame, "field 'mMessageFrame'");
    target.mSkuListFrame = Utils.findRequiredView(source, R.id.dialog_reserve_sku_list_frame, "field 'mSkuListFrame'");
    // The AsType variant also casts the view, failing when it is not of the declared class.
    target.mSkuListView = Utils.findRequiredViewAsType(source, R.id.dialog_reserve_sku_list, "field 'mSkuListView'", SkuListView.class);
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.dialog_reserve_message, "field 'mMessageTextView'", TextView.class);
    target.mQuestionTextView = Utils.findRequiredViewAsType(source, R.id.dialog_reserve_question, "field 'mQuestionTextView'", TextView.class);
    target.mReserveConfirmedTitle = Utils.findRequiredViewAsType(source, R.id.reserve_confirmed_title, "field 'mReserveConfirmedTitle'", TextView.class);
    target.mSkuDetailsFrame = Utils.findRequiredView(source, R.id.dialog_reserve_sku_details_frame, "field 'mSkuDetailsFrame'");
    target.mSkuTitleView = Utils.findRequiredViewAsType(source, R.id.skuTitle, "field 'mSkuTitleView'", TextView.class);
    target.mCostView = Utils.findRequiredViewAsType(source, R.id.cost, "field 'mCostView'", TextView.class);
    target.mDescriptionLabelView = Utils.findRequiredViewAsType(source, R.id.descriptionLabel, "field 'mDescriptionLabelView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionView'", TextView.class);
    target.mRestrictionLabelView = Utils.findRequiredViewAsType(source, R.id.restrictionLabel, "field 'mRestrictionLabelView'", TextView.class);
    target.mRestrictionView = Utils.findRequiredViewAsType(source, R.id.restriction, "field 'mRestrictionView'", TextView.class);
    // The continue, abort, finish and purchase buttons all call the same onButtonClick, which
    // tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.dialog_reserve_continue, "method 'onButtonClick'");
    view2131362011 = view;
    // The debouncing listener drops a click that arrives right after another one, so a fast double
    // tap cannot advance two stages at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_reserve_abort, "method 'onButtonClick'");
    view2131362010 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_reserve_finish, "method 'onButtonClick'");
    view2131362012 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.purchaseButton, "method 'onButtonClick'");
    view2131362284 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onButtonClick(clicked);
      }
    });
    // hide_details calls hideDetails instead, which returns to the SKU list.
    view = Utils.findRequiredView(source, R.id.hide_details, "method 'hideDetails'");
    view2131362100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.hideDetails();
      }
    });
  }

  @Override
  public void unbind() {
    ReserveDialogFragment target = this.target;
    // Clearing target first makes any repeated unbind fail with this exception rather than touch
    // fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view fields so it keeps no reference to the discarded layout.
    target.mQuestionFrame = null;
    target.mFinishedFrame = null;
    target.mMessageFrame = null;
    target.mSkuListFrame = null;
    target.mSkuListView = null;
    target.mMessageTextView = null;
    target.mQuestionTextView = null;
    target.mReserveConfirmedTitle = null;
    target.mSkuDetailsFrame = null;
    target.mSkuTitleView = null;
    target.mCostView = null;
    target.mDescriptionLabelView = null;
    target.mDescriptionView = null;
    target.mRestrictionLabelView = null;
    target.mRestrictionView = null;

    // Each listener is removed before its reference is dropped, so those views no longer call back
    // into the fragment.
    view2131362011.setOnClickListener(null);
    view2131362011 = null;
    view2131362010.setOnClickListener(null);
    view2131362010 = null;
    view2131362012.setOnClickListener(null);
    view2131362012 = null;
    view2131362284.setOnClickListener(null);
    view2131362284 = null;
    view2131362100.setOnClickListener(null);
    view2131362100 = null;
  }
}
