/*
 * Binds GetPointsActivity's description text, promo code text and points frame from the source
 * view on construction. unbind nulls them, throws if called a second time, and then lets the base
 * binding clear its own fields.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class GetPointsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private GetPointsActivity target;

  public GetPointsActivity_ViewBinding(GetPointsActivity target) {
    // Searches from the window's decor view, the activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  public GetPointsActivity_ViewBinding(GetPointsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.get_points_description, "field 'mDescriptionTextView'", TextView.class);
    target.mCodeTextView = Utils.findRequiredViewAsType(source, R.id.get_points_code, "field 'mCodeTextView'", TextView.class);
    // The frame is kept as a plain View; only its visibility is used.
    target.mFrameView = Utils.findRequiredView(source, R.id.get_points_frame, "field 'mFrameView'");
  }

  @Override
  public void unbind() {
    GetPointsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescriptionTextView = null;
    target.mCodeTextView = null;
    target.mFrameView = null;

    super.unbind();
  }
}
