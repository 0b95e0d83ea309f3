/*
 * Binds the views in an EventRatingFragment's layout to that fragment's fields, and unbinds them
 * later, following ButterKnife's Unbinder contract. The constructor looks up each id in source and
 * stores the view on the target. unbind sets every one of those fields to null and may run only
 * once per binding.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.RateNpsView;
import com.elsanor.mobifitnessdemo.views.StarsLargeView;

public class EventRatingFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind. Its null value afterwards is how a second unbind call is detected.
   */
  private EventRatingFragment target;

  public EventRatingFragment_ViewBinding(EventRatingFragment target, View source) {
    this.target = target;

    // The findRequired lookups throw an exception naming the field when an id is missing from
    // source, so every one of these views must exist in the layout. The AsType variants also cast
    // the view to the given class.
    target.mLogo = Utils.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.rating_title, "field 'mTitleTextView'", TextView.class);
    target.mLowestTextView = Utils.findRequiredViewAsType(source, R.id.lowest_mark_desc, "field 'mLowestTextView'", TextView.class);
    target.mHighestTextView = Utils.findRequiredViewAsType(source, R.id.highest_mark_desc, "field 'mHighestTextView'", TextView.class);
    target.mStarsView = Utils.findRequiredViewAsType(source, R.id.rating_stars, "field 'mStarsView'", StarsLargeView.class);
    target.mNpsView = Utils.findRequiredViewAsType(source, R.id.rating_nps, "field 'mNpsView'", RateNpsView.class);
    target.mCommentEditText = Utils.findRequiredViewAsType(source, R.id.rating_comment, "field 'mCommentEditText'", EditText.class);
    // Both spacer views share one list field, and either one missing makes the whole bind fail.
    target.spaceViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.space1, "field 'spaceViews'"), 
        Utils.findRequiredView(source, R.id.space2, "field 'spaceViews'"));
  }

  @Override
  public void unbind() {
    EventRatingFragment target = this.target;
    // A second unbind fails loudly instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's reference is dropped before the fields are cleared, so the target is released
    // even though its fields are being reset.
    this.target = null;

    target.mLogo = null;
    target.mTitleTextView = null;
    target.mLowestTextView = null;
    target.mHighestTextView = null;
    target.mStarsView = null;
    target.mNpsView = null;
    target.mCommentEditText = null;
    target.spaceViews = null;
  }
}
