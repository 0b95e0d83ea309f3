/*
 * Binds a TrainerDetailsFragment's annotated fields to views in its inflated layout and sends
 * accept-button clicks to onAcceptButtonClicked. unbind reverses both steps. The constructor runs
 * once against the layout. unbind may then run only once, because a second call throws.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SelectTrainerActivity$TrainerDetailsFragment_ViewBinding implements Unbinder {
  private SelectTrainerActivity.TrainerDetailsFragment target;

  /**
   * Keeps the accept button so unbind can remove its click listener, since the fragment holds no
   * field for that view.
   */
  private View view2131361801;

  @UiThread
  public SelectTrainerActivity$TrainerDetailsFragment_ViewBinding(
      final SelectTrainerActivity.TrainerDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.subtitleView, "field 'mSubtitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.acceptButton, "method 'onAcceptButtonClicked'");
    view2131361801 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap on accept confirms the
    // selection once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectTrainerActivity.TrainerDetailsFragment target = this.target;
    // this.target is cleared right after this check, so a second unbind call always fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mDescriptionView = null;

    view2131361801.setOnClickListener(null);
    view2131361801 = null;
  }
}
