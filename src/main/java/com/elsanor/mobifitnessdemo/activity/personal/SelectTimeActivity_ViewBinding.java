/*
 * Connects SelectTimeActivity's annotated fields to the views of its layout and wires the commit
 * button to onCommit. The constructor looks up each view by id and fails with a descriptive error
 * when a required one is missing. unbind reverses every step, then hands over to the parent
 * binding. Only the commit view is kept, so its click listener can be removed later.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseActivity_ViewBinding;
import com.elsanor.mobifitnessdemo.views.AppGridView;
import com.elsanor.mobifitnessdemo.views.WeekView;

public class SelectTimeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SelectTimeActivity target;

  private View commitButtonView;

  public SelectTimeActivity_ViewBinding(SelectTimeActivity target) {
    // Binds against the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SelectTimeActivity_ViewBinding(final SelectTimeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mMorningFrame = Utils.findRequiredView(source, R.id.morningFrame, "field 'mMorningFrame'");
    target.mMorningGridView = Utils.findRequiredViewAsType(source, R.id.morningGridView, "field 'mMorningGridView'", AppGridView.class);
    target.mAfternoonFrame = Utils.findRequiredView(source, R.id.afternoonFrame, "field 'mAfternoonFrame'");
    target.mAfternoonGridView = Utils.findRequiredViewAsType(source, R.id.afternoonGridView, "field 'mAfternoonGridView'", AppGridView.class);
    target.mEveningFrame = Utils.findRequiredView(source, R.id.eveningFrame, "field 'mEveningFrame'");
    target.mEveningGridView = Utils.findRequiredViewAsType(source, R.id.eveningGridView, "field 'mEveningGridView'", AppGridView.class);
    target.mWeekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'mWeekView'", WeekView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'mEmptyView'", TextView.class);
    // The commit view is both a field and the click source, so it is found once and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.commit, "field 'mCommitButton' and method 'onCommit'");
    target.mCommitButton = view;
    commitButtonView = view;
    // The debouncing listener ignores a second click that comes too quickly, so a fast double tap
    // calls onCommit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommit();
      }
    });
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    SelectTimeActivity target = this.target;
    // Calling unbind twice is an error; target is cleared first, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMorningFrame = null;
    target.mMorningGridView = null;
    target.mAfternoonFrame = null;
    target.mAfternoonGridView = null;
    target.mEveningFrame = null;
    target.mEveningGridView = null;
    target.mWeekView = null;
    target.mSwipeRefreshLayout = null;
    target.mEmptyView = null;
    target.mCommitButton = null;
    target.mScrollView = null;

    // Detaches the listener so the view no longer holds a reference back to the activity.
    commitButtonView.setOnClickListener(null);
    commitButtonView = null;

    super.unbind();
  }
}
