/*
 * Binds SplashActivity's logo, error container and error text fields to views in its layout, and
 * wires the retry button to onRetryClicked. unbind clears all of these, including the click
 * listener.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SplashActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SplashActivity target;

  private View view2131362315;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // Searches from the window's decor view, so the ids must exist somewhere in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView throws if the id is missing, and the description string names the field in
    // that message.
    target.logo = Utils.findRequiredView(source, R.id.logo, "field 'logo'");
    target.errorContainer = Utils.findRequiredView(source, R.id.errorContainer, "field 'errorContainer'");
    target.errorText = Utils.findRequiredViewAsType(source, R.id.errorText, "field 'errorText'", TextView.class);
    view2131362315 = Utils.findRequiredView(source, R.id.retryButton, "method 'onRetryClicked'");
    // Butterknife's debouncing listener drops repeat clicks that arrive in quick succession, so a
    // rapid double tap runs loadData once.
    view2131362315.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.errorContainer = null;
    target.errorText = null;

    // Detaching the listener stops the retry view from keeping a reference to the activity.
    view2131362315.setOnClickListener(null);
    view2131362315 = null;

    super.unbind();
  }
}
