/*
 * Binds the schedule item screen's views to the activity's fields and sends taps on the fab to
 * onFabClick, then undoes all of it on unbind. The one-argument constructor searches the activity
 * window's decor view, while the two-argument form accepts any source view. The base binding runs
 * first for its own fields, and unbind may run only once per binding because a second call throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleItemActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ScheduleItemActivity target;

  /**
   * Kept separately so unbind can still detach the click listener after the activity's mFab field
   * has been nulled.
   */
  private View fabView;

  public ScheduleItemActivity_ViewBinding(ScheduleItemActivity target) {
    // The decor view is the root of the window, so every view in the activity's layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  public ScheduleItemActivity_ViewBinding(final ScheduleItemActivity target, View source) {
    // The base class binds its own fields first, and its unbind runs last in reverse order.
    super(target, source);

    this.target = target;

    View view;
    target.mWorkoutName = Utils.findRequiredViewAsType(source, R.id.workoutName, "field 'mWorkoutName'", TextView.class);
    target.mRoomName = Utils.findRequiredViewAsType(source, R.id.roomName, "field 'mRoomName'", TextView.class);
    target.mPriceInfo = Utils.findRequiredViewAsType(source, R.id.priceInfo, "field 'mPriceInfo'", TextView.class);
    target.mInfoContainer = Utils.findRequiredViewAsType(source, R.id.infoContainer, "field 'mInfoContainer'", ViewGroup.class);
    target.mContentScrollView = Utils.findRequiredViewAsType(source, R.id.contentScrollView, "field 'mContentScrollView'", ScrollView.class);
    // Throws if the fab is missing; the description string names both the field and the click
    // method so the failure message points at either one.
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClick'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    fabView = view;
    // The debouncing listener ignores a second click that arrives before the first one has been
    // handled, so onFabClick is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFabClick();
      }
    });
    // Bound as a plain View, so no type cast is checked for this field.
    target.mChangeContainer = Utils.findRequiredView(source, R.id.changeContainer, "field 'mChangeContainer'");
    target.mChangeHeader = Utils.findRequiredViewAsType(source, R.id.changeHeader, "field 'mChangeHeader'", TextView.class);
    target.mChangeDescription = Utils.findRequiredViewAsType(source, R.id.changeDescription, "field 'mChangeDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    ScheduleItemActivity target = this.target;
    // A second unbind throws here because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWorkoutName = null;
    target.mRoomName = null;
    target.mPriceInfo = null;
    target.mInfoContainer = null;
    target.mContentScrollView = null;
    target.mFab = null;
    target.mChangeContainer = null;
    target.mChangeHeader = null;
    target.mChangeDescription = null;

    // Removes the listener so the view no longer holds a reference to the activity through the
    // anonymous click handler.
    fabView.setOnClickListener(null);
    fabView = null;

    super.unbind();
  }
}
