/*
 * Fills BaseActivity's toolbar, drawer and navigation container fields from a source view and
 * nulls them on unbind; subclass bindings call this through super in both directions.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // The toolbar is required, so a layout without R.id.toolbar fails here; the drawer is optional
    // and stays null when absent, and the container is a plain lookup that may also be null.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mDrawerLayout = Utils.findOptionalViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationFragmentContainer = source.findViewById(R.id.navigationFragmentContainer);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    // Nulling target on the first call makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mDrawerLayout = null;
    target.mNavigationFragmentContainer = null;
  }
}
