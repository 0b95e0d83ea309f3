/*
 * Binds one TrainerViewHolder row to its item layout. The constructor stores the photo, name and
 * description views on the holder and makes the info button call onInfoClicked through a debounced
 * listener. unbind nulls those fields and detaches the listener, and it throws if it is called a
 * second time.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SalonSelectStaffActivity$StaffMasterFragment$TrainerViewHolder_ViewBinding implements Unbinder {
  private SalonSelectStaffActivity.StaffMasterFragment.TrainerViewHolder target;

  /**
   * Keeps the info button so unbind can clear its listener.
   */
  private View view2131362486;

  @UiThread
  public SalonSelectStaffActivity$StaffMasterFragment$TrainerViewHolder_ViewBinding(
      final SalonSelectStaffActivity.StaffMasterFragment.TrainerViewHolder target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.trainer_preview_photo, "field 'imageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.trainer_preview_name, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.trainer_preview_desc, "field 'subtitleView'", TextView.class);
    // Only the info button gets a click binding here, and any row-level tap handling is left to
    // the holder itself.
    view = Utils.findRequiredView(source, R.id.trainer_info_button, "method 'onInfoClicked'");
    view2131362486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SalonSelectStaffActivity.StaffMasterFragment.TrainerViewHolder target = this.target;
    // A repeat unbind stops here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.titleView = null;
    target.subtitleView = null;

    // Without this, the button's listener would keep the holder reachable through the captured
    // target.
    view2131362486.setOnClickListener(null);
    view2131362486 = null;
  }
}
