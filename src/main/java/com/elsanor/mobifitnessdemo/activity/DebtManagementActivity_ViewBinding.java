/*
 * Binds the activity's list and swipe-refresh views on top of the base activity binding; unbind
 * clears these two fields before delegating to the base unbind, and a second call throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class DebtManagementActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DebtManagementActivity target;

  public DebtManagementActivity_ViewBinding(DebtManagementActivity target) {
    // With no root given, lookups search the whole window starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public DebtManagementActivity_ViewBinding(DebtManagementActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    DebtManagementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;

    super.unbind();
  }
}
