/*
 * ButterKnife binder for ProfileRefillingActivity. It assigns the message, container and confirm
 * views to the activity's fields and routes confirm clicks to onCommit. unbind nulls those fields
 * and detaches the click listener, and a second unbind throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ProfileRefillingActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ProfileRefillingActivity target;

  private View confirmButtonView;

  public ProfileRefillingActivity_ViewBinding(ProfileRefillingActivity target) {
    // Views are searched from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ProfileRefillingActivity_ViewBinding(final ProfileRefillingActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.infoContainer, "field 'mContentContainer'", ViewGroup.class);
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.profile_refilling_message, "field 'mMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'mContinueButton' and method 'onCommit'");
    target.mContinueButton = Utils.castView(view, R.id.confirmButton, "field 'mContinueButton'", TextView.class);
    confirmButtonView = view;
    // Clicks go through ButterKnife's debouncing listener, which suppresses rapid repeated taps
    // before onCommit is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommit();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileRefillingActivity target = this.target;
    // The target is nulled first, so a second call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentContainer = null;
    target.mMessageTextView = null;
    target.mContinueButton = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;

    super.unbind();
  }
}
