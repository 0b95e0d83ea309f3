/*
 * Connects AboutActivity's annotated fields and handlers to views under a given root. It looks up
 * three fields, routes platformButton clicks through a debouncing listener to onPlatformClick, and
 * passes logoView touches to onLogoTouch. unbind reverses this once, clearing fields and listeners
 * before the base binding unbinds.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class AboutActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AboutActivity target;

  /**
   * The clickable and touchable views are kept so that unbind can detach their listeners.
   */
  private View view2131362166;

  private View view2131362258;

  /**
   * With no explicit root, the window's decor view is searched for every id.
   */
  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type, so the
    // layout and the field declarations must agree.
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.appVersion, "field 'mAppVersion'", TextView.class);
    target.mClubUrl = Utils.findRequiredViewAsType(source, R.id.clubUrl, "field 'mClubUrl'", TextView.class);
    target.mCopyrightFrame = Utils.findRequiredView(source, R.id.copyright_frame, "field 'mCopyrightFrame'");
    view = Utils.findRequiredView(source, R.id.platformButton, "method 'onPlatformClick'");
    view2131362258 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlatformClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.logoView, "method 'onLogoTouch'");
    view2131362166 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The activity's return value is passed straight back, so the rules for consuming logo
        // touches live only in onLogoTouch.
        return target.onLogoTouch(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind fails here instead of clearing an already-cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppVersion = null;
    target.mClubUrl = null;
    target.mCopyrightFrame = null;

    view2131362258.setOnClickListener(null);
    view2131362258 = null;
    view2131362166.setOnTouchListener(null);
    view2131362166 = null;

    super.unbind();
  }
}
