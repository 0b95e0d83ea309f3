/*
 * Fills the image view, name view and description view of one staff list row into a
 * TrainerViewHolder, looking them up by id in the row view, and clears them again in unbind().
 */
package com.elsanor.mobifitnessdemo.activity.salons;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SalonStaffsActivity$StaffMasterFragment$TrainerViewHolder_ViewBinding implements Unbinder {
  private SalonStaffsActivity.StaffMasterFragment.TrainerViewHolder target;

  @UiThread
  public SalonStaffsActivity$StaffMasterFragment$TrainerViewHolder_ViewBinding(
      SalonStaffsActivity.StaffMasterFragment.TrainerViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or holds a view of another type, so
    // item_personal_trainer must define all three.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.trainer_preview_photo, "field 'imageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.trainer_preview_name, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.trainer_preview_desc, "field 'subtitleView'", TextView.class);
  }

  /**
   * Subclasses that override this must call super, and a second call throws because target is
   * already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    SalonStaffsActivity.StaffMasterFragment.TrainerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.titleView = null;
    target.subtitleView = null;
  }
}
