/*
 * Connects each annotated field of SalonSelectTimeActivity to the view with its id, fails with a
 * message naming the field when a view is missing, and sends commit-button clicks to onCommit.
 * unbind reverses every step, so the activity drops its view references and the button drops its
 * listener.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

public class SalonSelectTimeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SalonSelectTimeActivity target;

  private View view2131361966;

  @UiThread
  public SalonSelectTimeActivity_ViewBinding(SalonSelectTimeActivity target) {
    // When only the activity is given, views are looked up under its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SalonSelectTimeActivity_ViewBinding(final SalonSelectTimeActivity target, View source) {
    // The base class binds its own fields first, then the fields of this screen.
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
    // The commit view is found once and used for three things: the field, the click listener, and
    // view2131361966, so unbind can remove the listener later.
    view = Utils.findRequiredView(source, R.id.commit, "field 'mCommitButton' and method 'onCommit'");
    target.mCommitButton = view;
    view2131361966 = view;
    // Rapid repeated taps are debounced, so one burst of taps doesn't run onCommit several times
    // in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommit();
      }
    });
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll, "field 'mScrollView'", NestedScrollView.class);
  }

  /**
   * A second call throws, because target is set to null on the first call.
   */
  @Override
  @CallSuper
  public void unbind() {
    SalonSelectTimeActivity target = this.target;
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

    // Removing the listener drops the listener's reference to the activity along with the field
    // references above.
    view2131361966.setOnClickListener(null);
    view2131361966 = null;

    // The base class unbinds last, mirroring the constructor order.
    super.unbind();
  }
}
