/*
 * Binds the three password fields and the commit button of ChangePasswordActivity, and routes
 * button clicks to onCommitClick. unbind nulls those fields, detaches the click listener, then
 * clears the base bindings; it may run once.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ChangePasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChangePasswordActivity target;

  /**
   * Keeps the commit button so unbind can detach its listener after the activity's field is
   * already null.
   */
  private View view7f0a0089;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mOldPassView = Utils.findRequiredViewAsType(source, R.id.change_pass_old, "field 'mOldPassView'", EditText.class);
    target.mNewPassView = Utils.findRequiredViewAsType(source, R.id.change_pass_new, "field 'mNewPassView'", EditText.class);
    target.mConfirmPassView = Utils.findRequiredViewAsType(source, R.id.change_pass_confirm, "field 'mConfirmPassView'", EditText.class);
    // One lookup serves both the field and the click method; the description names both for the
    // exception thrown when the view is missing.
    view = Utils.findRequiredView(source, R.id.change_pass_action_commit, "field 'mCommitButton' and method 'onCommitClick'");
    target.mCommitButton = Utils.castView(view, R.id.change_pass_action_commit, "field 'mCommitButton'", Button.class);
    view7f0a0089 = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap does not submit
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the target captured at construction, not this.target, so only removing the
        // listener in unbind stops these calls.
        target.onCommitClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOldPassView = null;
    target.mNewPassView = null;
    target.mConfirmPassView = null;
    target.mCommitButton = null;

    // Removing the listener drops the button's reference to the activity.
    view7f0a0089.setOnClickListener(null);
    view7f0a0089 = null;

    super.unbind();
  }
}
