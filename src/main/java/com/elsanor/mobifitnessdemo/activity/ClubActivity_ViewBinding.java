/*
 * Binds the club screen's views into ClubActivity fields and hooks the floating action button to
 * onFabClick, then undoes all of it on unbind. The constructor lets the base binding handle its
 * views first and then fills this class's fields. unbind clears these fields, detaches the click
 * listener and only then calls the base unbind, so binding and unbinding run in mirror order. One
 * instance binds one target once.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.CirclePageIndicator;
import com.elsanor.mobifitnessdemo.views.ClubDescriptionContainer;

public class ClubActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind and used as the marker that the bindings were already cleared.
   */
  private ClubActivity target;

  /**
   * Keeps the button view that received the click listener so unbind can still detach it after the
   * target's mFab field is nulled.
   */
  private View view7f0a0106;

  @UiThread
  public ClubActivity_ViewBinding(ClubActivity target) {
    // Binds against the window's decor view, so the activity's layout must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClubActivity_ViewBinding(final ClubActivity target, View source) {
    // The base class binds its own views first, before this class's lookups.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if source has no view with this id or the view has a different
    // type, so the layout must contain all of them.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.pageIndicator, "field 'mPageIndicator'", CirclePageIndicator.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mAddressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'mAddressView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionView'", TextView.class);
    target.mWorkingHoursView = Utils.findRequiredViewAsType(source, R.id.workingHours, "field 'mWorkingHoursView'", TextView.class);
    // The fab is looked up once and used for both the field and the click listener, and the
    // description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClick'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    view7f0a0106 = view;
    // The debouncing listener drops clicks that follow each other too closely, so a quick double
    // tap calls onFabClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
    target.mInfoContainer = Utils.findRequiredViewAsType(source, R.id.infoContainer, "field 'mInfoContainer'", ViewGroup.class);
    target.mDescriptionContainer = Utils.findRequiredViewAsType(source, R.id.descriptionContainer, "field 'mDescriptionContainer'", ClubDescriptionContainer.class);
    target.mDescriptionCollapsedOverlay = Utils.findRequiredViewAsType(source, R.id.descriptionCollapsedOverlay, "field 'mDescriptionCollapsedOverlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    ClubActivity target = this.target;
    // A second unbind fails here instead of touching a target that is already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mPageIndicator = null;
    target.mTitleView = null;
    target.mAddressView = null;
    target.mDescriptionView = null;
    target.mWorkingHoursView = null;
    target.mFab = null;
    target.mInfoContainer = null;
    target.mDescriptionContainer = null;
    target.mDescriptionCollapsedOverlay = null;

    // Removing the listener drops the anonymous class's reference to the target activity.
    view7f0a0106.setOnClickListener(null);
    view7f0a0106 = null;

    // Base bindings are cleared last, the reverse of construction order.
    super.unbind();
  }
}
