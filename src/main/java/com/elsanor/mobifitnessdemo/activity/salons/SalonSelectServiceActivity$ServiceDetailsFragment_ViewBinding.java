/*
 * Connects a ServiceDetailsFragment to its inflated layout. The constructor finds the title,
 * subtitle and description text views and the accept button in the given root view. It stores the
 * text views in the fragment's fields and routes button clicks to onAcceptButtonClicked. unbind
 * undoes all of it and may run only once.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SalonSelectServiceActivity$ServiceDetailsFragment_ViewBinding implements Unbinder {
  private SalonSelectServiceActivity.ServiceDetailsFragment target;

  /**
   * Holds the accept button so that unbind can remove its click listener.
   */
  private View view2131361801;

  @UiThread
  public SalonSelectServiceActivity$ServiceDetailsFragment_ViewBinding(final SalonSelectServiceActivity.ServiceDetailsFragment target,
      View source) {
    this.target = target;

    View view;
    // A required lookup fails right away if the layout lacks the id or the view has a different
    // type, instead of leaving the field null.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.subtitleView, "field 'mSubtitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.acceptButton, "method 'onAcceptButtonClicked'");
    view2131361801 = view;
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
    SalonSelectServiceActivity.ServiceDetailsFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing things
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mDescriptionView = null;

    // The listener keeps a reference to the fragment, so it is removed before the view reference
    // is dropped.
    view2131361801.setOnClickListener(null);
    view2131361801 = null;
  }
}
