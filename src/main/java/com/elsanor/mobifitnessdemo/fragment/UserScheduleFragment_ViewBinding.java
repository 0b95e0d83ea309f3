/*
 * Binds the user-schedule fragment to its inflated layout. The constructor finds the list, the
 * add-workout button, the swipe-refresh layout and the empty view, and stores them in the
 * fragment's fields. Debounced taps on the add-workout button go to onAddPersonalWorkoutClicked.
 * unbind clears those fields and removes the listener, and throws if it is called twice.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class UserScheduleFragment_ViewBinding implements Unbinder {
  private UserScheduleFragment target;

  /**
   * Keeps the add-workout button so unbind can remove its listener after the fragment's field has
   * been nulled.
   */
  private View view2131361850;

  public UserScheduleFragment_ViewBinding(final UserScheduleFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the layout lacks the id, so a missing view fails when the
    // binding is built.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    // The button is looked up once and serves as both the field and the view that receives the
    // click listener.
    view = Utils.findRequiredView(source, R.id.addPersonalWorkoutButton, "field 'mAddPersonalWorkoutButton' and method 'onAddPersonalWorkoutClicked'");
    target.mAddPersonalWorkoutButton = Utils.castView(view, R.id.addPersonalWorkoutButton, "field 'mAddPersonalWorkoutButton'", Button.class);
    view2131361850 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPersonalWorkoutClicked();
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
  }

  @Override
  public void unbind() {
    UserScheduleFragment target = this.target;
    // Reads target into a local before nulling it, so a second unbind fails the check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mAddPersonalWorkoutButton = null;
    target.mSwipeRefreshLayout = null;
    target.mEmptyView = null;

    // Uses the saved reference because mAddPersonalWorkoutButton was nulled just above.
    view2131361850.setOnClickListener(null);
    view2131361850 = null;
  }
}
