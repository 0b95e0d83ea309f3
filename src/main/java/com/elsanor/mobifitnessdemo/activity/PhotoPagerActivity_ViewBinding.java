/*
 * Butter Knife binding for PhotoPagerActivity: the constructor finds the required pager in the
 * root view and assigns it to mPager, and unbind nulls that field before calling the base unbind.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.HackyViewPager;

public class PhotoPagerActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PhotoPagerActivity target;

  public PhotoPagerActivity_ViewBinding(PhotoPagerActivity target) {
    // The window's decor view is the root, so the lookup covers the activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  public PhotoPagerActivity_ViewBinding(PhotoPagerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", HackyViewPager.class);
  }

  @Override
  public void unbind() {
    PhotoPagerActivity target = this.target;
    // The first unbind sets target to null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;

    super.unbind();
  }
}
