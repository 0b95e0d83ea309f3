/*
 * Looks up a trainer row's photo, name and description views by id under the row's root view,
 * checks their classes and stores them in the row's view holder. unbind clears the three fields
 * and throws if called again.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one trainer row.
 */
public class TrainerListFragment$ViewHolder_ViewBinding implements Unbinder {
  private TrainerListFragment.ViewHolder target;

  public TrainerListFragment$ViewHolder_ViewBinding(TrainerListFragment.ViewHolder target, View source) {
    this.target = target;

    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
  }

  @Override
  public void unbind() {
    TrainerListFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.name = null;
    target.desc = null;
  }
}
