/*
 * Copies a club list row's logo, title and address views into its holder and nulls them on unbind.
 * The logo is optional, so a row without a logo view still binds with logo left null, while title
 * and address must exist.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ClubsActivity$ViewHolder_ViewBinding implements Unbinder {
  private ClubsActivity.ViewHolder target;

  @UiThread
  public ClubsActivity$ViewHolder_ViewBinding(ClubsActivity.ViewHolder target, View source) {
    this.target = target;

    // An optional lookup returns null instead of throwing when the row has no logo view.
    target.logo = Utils.findOptionalViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
  }

  @Override
  public void unbind() {
    ClubsActivity.ViewHolder target = this.target;
    // A second unbind throws instead of clearing a released holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.title = null;
    target.address = null;
  }
}
