/*
 * Binds a trainer list row's photo, name, description and info button to the view holder's fields,
 * and sends info-button clicks to onInfoClicked. unbind nulls those fields and detaches the
 * listener. Like the details binding, unbind throws if called a second time.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SelectTrainerActivity$TrainerMasterFragment$TrainerViewHolder_ViewBinding implements Unbinder {
  private SelectTrainerActivity.TrainerMasterFragment.TrainerViewHolder target;

  private View view2131362486;

  @UiThread
  public SelectTrainerActivity$TrainerMasterFragment$TrainerViewHolder_ViewBinding(
      final SelectTrainerActivity.TrainerMasterFragment.TrainerViewHolder target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.trainer_preview_photo, "field 'imageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.trainer_preview_name, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.trainer_preview_desc, "field 'subtitleView'", TextView.class);
    // This one view is both stored in a holder field and given a click handler, so unbind clears
    // it in two places.
    view = Utils.findRequiredView(source, R.id.trainer_info_button, "field 'infoButton' and method 'onInfoClicked'");
    target.infoButton = view;
    // A private copy is needed because unbind nulls target.infoButton before it removes the
    // listener.
    view2131362486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectTrainerActivity.TrainerMasterFragment.TrainerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.titleView = null;
    target.subtitleView = null;
    target.infoButton = null;

    // This uses the binding's own reference, because target.infoButton was set to null just above.
    view2131362486.setOnClickListener(null);
    view2131362486 = null;
  }
}
