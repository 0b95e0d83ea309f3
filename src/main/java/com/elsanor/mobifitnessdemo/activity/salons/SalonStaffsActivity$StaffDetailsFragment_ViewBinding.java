/*
 * Binds the staff details fragment's pager, three text views and reserve button from a source view
 * into the fragment's fields, and sends reserve-button clicks to the fragment's
 * onCreateReserveButtonClicked. unbind() undoes this by clearing the fields and the click
 * listener, and it may run only once per binding.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SalonStaffsActivity$StaffDetailsFragment_ViewBinding implements Unbinder {
  private SalonStaffsActivity.StaffDetailsFragment target;

  /**
   * Keeps the reserve button so unbind() can still detach its click listener after the target's
   * own field has been nulled.
   */
  private View view2131361979;

  @UiThread
  public SalonStaffsActivity$StaffDetailsFragment_ViewBinding(
      final SalonStaffsActivity.StaffDetailsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field in its message, when the id is missing or
    // the view has another type, so the inflated layout must contain every one of these ids.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.subtitleView, "field 'mSubtitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_reserve, "field 'createReserveButton' and method 'onCreateReserveButtonClicked'");
    target.createReserveButton = view;
    view2131361979 = view;
    // The debouncing listener drops repeat clicks until the current one has been dispatched, so a
    // fast double tap starts one reservation screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateReserveButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SalonStaffsActivity.StaffDetailsFragment target = this.target;
    // Calling unbind() a second time throws here instead of touching views that were already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mDescriptionView = null;
    target.createReserveButton = null;

    view2131361979.setOnClickListener(null);
    view2131361979 = null;
  }
}
