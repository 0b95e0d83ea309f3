/*
 * Binds RestorePasswordActivity's phone field and restore button from a root view, and attaches a
 * debouncing click listener that forwards to onRegisterClick. unbind reverses this by clearing
 * both fields and the listener, and it may run only once per binding.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

public class RestorePasswordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RestorePasswordActivity target;

  private View view2131362312;

  public RestorePasswordActivity_ViewBinding(RestorePasswordActivity target) {
    // With no root view given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public RestorePasswordActivity_ViewBinding(final RestorePasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhoneView'", PatternedEditText.class);
    // One lookup serves both the field and the click method, so a failed lookup's error message
    // names both.
    view = Utils.findRequiredView(source, R.id.restorePasswordButton, "field 'mRestorePasswordButton' and method 'onRegisterClick'");
    target.mRestorePasswordButton = Utils.castView(view, R.id.restorePasswordButton, "field 'mRestorePasswordButton'", Button.class);
    // The view is kept so unbind can detach the click listener later.
    view2131362312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
  }

  @Override
  public void unbind() {
    RestorePasswordActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneView = null;
    target.mRestorePasswordButton = null;

    // Detaching the listener stops the button from calling into the activity after unbind.
    view2131362312.setOnClickListener(null);
    view2131362312 = null;

    super.unbind();
  }
}
