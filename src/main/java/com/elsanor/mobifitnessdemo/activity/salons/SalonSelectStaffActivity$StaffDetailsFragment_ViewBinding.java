/*
 * Binds a StaffDetailsFragment to its layout. The constructor finds the pager, title, subtitle and
 * description views in the source view and stores them on the fragment. It then attaches a
 * debounced click listener to the accept button that calls onAcceptButtonClicked. unbind may run
 * once after construction: it nulls those fields and detaches the listener, so the views stop
 * referencing the fragment.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SalonSelectStaffActivity$StaffDetailsFragment_ViewBinding implements Unbinder {
  private SalonSelectStaffActivity.StaffDetailsFragment target;

  /**
   * Holds the accept button so unbind can remove its click listener later.
   */
  private View view2131361801;

  @UiThread
  public SalonSelectStaffActivity$StaffDetailsFragment_ViewBinding(
      final SalonSelectStaffActivity.StaffDetailsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a missing id or a view of the wrong type throws, and the message
    // names the field.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.subtitleView, "field 'mSubtitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.acceptButton, "method 'onAcceptButtonClicked'");
    view2131361801 = view;
    // Debouncing drops a click that arrives right after one it has just handled, so a quick double
    // tap confirms once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SalonSelectStaffActivity.StaffDetailsFragment target = this.target;
    // Nulling target first makes a second unbind call fail here rather than clear the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mDescriptionView = null;

    // Removing the listener drops the anonymous class's captured reference to the fragment.
    view2131361801.setOnClickListener(null);
    view2131361801 = null;
  }
}
