/*
 * Wires the activity's list and swipe-refresh fields to views found by id, on top of the base
 * class's bindings. The one-argument constructor searches the window's decor view. Both views are
 * required, so a missing or mistyped view makes construction fail.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class GuestVisitHistoryActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GuestVisitHistoryActivity target;

  public GuestVisitHistoryActivity_ViewBinding(GuestVisitHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GuestVisitHistoryActivity_ViewBinding(GuestVisitHistoryActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw. The fields are released before the base
    // class unbinds its own.
    GuestVisitHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;

    super.unbind();
  }
}
