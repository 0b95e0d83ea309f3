/*
 * Connects a SkuDetailsFragment to its inflated layout: the constructor finds three text views and
 * the accept button by id and stores them in the fragment, and unbind clears those references and
 * the click listener. A required view missing from the layout makes the lookup fail with the
 * quoted field or method name.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SelectSkuActivity$SkuDetailsFragment_ViewBinding implements Unbinder {
  private SelectSkuActivity.SkuDetailsFragment target;

  private View view2131361801;

  public SelectSkuActivity$SkuDetailsFragment_ViewBinding(final SelectSkuActivity.SkuDetailsFragment target,
                                                          View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.subtitleView, "field 'mSubtitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.acceptButton, "method 'onAcceptButtonClicked'");
    view2131361801 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap triggers a single
    // onAcceptButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectSkuActivity.SkuDetailsFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mDescriptionView = null;

    view2131361801.setOnClickListener(null);
    view2131361801 = null;
  }
}
