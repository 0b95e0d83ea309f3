/*
 * Butter Knife binding for PersonalInfoActivity: the constructor finds the required content
 * container in the root view and assigns it to the activity, and unbind nulls that field before
 * calling the base unbind.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class PersonalInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PersonalInfoActivity target;

  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
    // The window's decor view is the root, so the lookup covers the activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.contentContainer, "field 'mContentContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    PersonalInfoActivity target = this.target;
    // The first unbind sets target to null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentContainer = null;

    super.unbind();
  }
}
