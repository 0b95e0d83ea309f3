/*
 * Binds ClubsActivity's list view from the activity window after the base binding runs, and on
 * unbind nulls it before the base cleanup. A second unbind throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ClubsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ClubsActivity target;

  @UiThread
  public ClubsActivity_ViewBinding(ClubsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClubsActivity_ViewBinding(ClubsActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no ListView with this id.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    ClubsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    super.unbind();
  }
}
