/*
 * Finds the date, points, title and read-more views of one notification row inside the given
 * source view and stores them in the holder's fields; unbind clears those fields again.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one notification row.
 */
public class NotificationsActivity$ViewHolder_ViewBinding implements Unbinder {
  private NotificationsActivity.ViewHolder target;

  public NotificationsActivity$ViewHolder_ViewBinding(NotificationsActivity.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent or, for the typed ones, if the view is not a
    // TextView.
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.readMoreButton = Utils.findRequiredView(source, R.id.readMoreButton, "field 'readMoreButton'");
  }

  @Override
  public void unbind() {
    NotificationsActivity.ViewHolder target = this.target;
    // A second unbind is an error; clearing the target before the fields is what makes this check
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.points = null;
    target.title = null;
    target.readMoreButton = null;
  }
}
