/*
 * Looks up two button containers, a ViewPager and its page indicator in a StartFragment's layout
 * by id, checking each view's class, and stores them in the fragment's fields. unbind clears all
 * four and may run once per binding.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import com.elsanor.mobifitnessdemo.views.CirclePageIndicator;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the start buttons' containers and the news slider with its page indicator.
 */
public class StartFragment_ViewBinding implements Unbinder {
  private StartFragment target;

  public StartFragment_ViewBinding(StartFragment target, View source) {
    this.target = target;

    target.mButtonsContainer = Utils.findRequiredViewAsType(source, R.id.buttonsContainer, "field 'mButtonsContainer'", ViewGroup.class);
    target.mButtonsContainerWrapper = Utils.findRequiredViewAsType(source, R.id.buttonsContainerWrapper, "field 'mButtonsContainerWrapper'", ViewGroup.class);
    // The pager and the indicator are bound as separate fields; this code does not link them to
    // each other.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.pageIndicator, "field 'mPageIndicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    StartFragment target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonsContainer = null;
    target.mButtonsContainerWrapper = null;
    target.mPager = null;
    target.mPageIndicator = null;
  }
}
