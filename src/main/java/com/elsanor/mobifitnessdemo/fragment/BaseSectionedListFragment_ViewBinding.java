/*
 * Assigns the target's list, refresh layout and empty view from source by id, and unbind reverses
 * this. A missing id fails the binding at once with an IllegalStateException naming the field,
 * instead of leaving a null to fail later.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the sectioned list, its pull-to-refresh and the empty state; subclasses without bindings
 * of their own are bound by this one.
 */
public class BaseSectionedListFragment_ViewBinding implements Unbinder {
  private BaseSectionedListFragment target;

  public BaseSectionedListFragment_ViewBinding(BaseSectionedListFragment target, View source) {
    this.target = target;

    // Typed lookup: a view of another class under this id also fails.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyText = Utils.findRequiredView(source, R.id.emptyText, "field 'emptyText'");
  }

  @Override
  public void unbind() {
    BaseSectionedListFragment target = this.target;
    // A null target means unbind already ran, so bindings cannot be cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshLayout = null;
    target.emptyText = null;
  }
}
