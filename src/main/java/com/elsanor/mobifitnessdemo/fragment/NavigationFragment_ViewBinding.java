/*
 * Looks up four views of a NavigationFragment's layout by id under the given root view and stores
 * them in the fragment's fields, and clears those fields again on unbind.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the drawer's container and its two item lists.
 */
public class NavigationFragment_ViewBinding implements Unbinder {
  private NavigationFragment target;

  public NavigationFragment_ViewBinding(NavigationFragment target, View source) {
    // The target is kept so that unbind can null the same fields later. A null target marks a
    // binding that has already been undone.
    this.target = target;

    // Each lookup is required. A missing id or a view of another class makes the constructor fail
    // rather than leave a field null.
    target.mNavigationContainer = Utils.findRequiredViewAsType(source, R.id.navigationContainer, "field 'mNavigationContainer'", ViewGroup.class);
    target.mBottomList = Utils.findRequiredViewAsType(source, R.id.bottomList, "field 'mBottomList'", ViewGroup.class);
    target.mTopList = Utils.findRequiredViewAsType(source, R.id.topList, "field 'mTopList'", ViewGroup.class);
    target.mTopListScrollView = Utils.findRequiredViewAsType(source, R.id.topListScrollView, "field 'mTopListScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    NavigationFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigationContainer = null;
    target.mBottomList = null;
    target.mTopList = null;
    target.mTopListScrollView = null;
  }
}
