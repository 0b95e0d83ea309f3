/*
 * Fills every view field of a schedule row holder from its row view, and nulls them again on
 * unbind. Each lookup is required and checked for type where one is given, so a layout lacking an
 * id, or holding a view of the wrong class, throws at binding time. The holder's constructor
 * relies on this happening before it styles any views. The subclass binding for the schedule
 * fragment's rows extends this class and calls both methods.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.ScheduleInfoGridLayout;

public class ScheduleItemViewHolder_ViewBinding implements Unbinder {
  private ScheduleItemViewHolder target;

  /**
   * Runs when the holder binds itself with ButterKnife, so the fields are set before the holder's
   * constructor uses them.
   */
  public ScheduleItemViewHolder_ViewBinding(ScheduleItemViewHolder target, View source) {
    this.target = target;

    // content, changeIcon and colorLine are plain Views, so they are looked up without a type
    // check.
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.club = Utils.findRequiredViewAsType(source, R.id.club, "field 'club'", TextView.class);
    target.room = Utils.findRequiredViewAsType(source, R.id.room, "field 'room'", TextView.class);
    target.trainer = Utils.findRequiredViewAsType(source, R.id.trainer, "field 'trainer'", TextView.class);
    target.newWorkout = Utils.findRequiredViewAsType(source, R.id.newWorkout, "field 'newWorkout'", TextView.class);
    target.change = Utils.findRequiredViewAsType(source, R.id.change, "field 'change'", TextView.class);
    target.changeIcon = Utils.findRequiredView(source, R.id.changeIcon, "field 'changeIcon'");
    target.addToUserScheduleButton = Utils.findRequiredViewAsType(source, R.id.addToUserScheduleButton, "field 'addToUserScheduleButton'", ImageButton.class);
    target.addToCalendarButton = Utils.findRequiredViewAsType(source, R.id.addToCalendarButton, "field 'addToCalendarButton'", ImageButton.class);
    target.colorLine = Utils.findRequiredView(source, R.id.colorLine, "field 'colorLine'");
    target.infoGridLayout = Utils.findRequiredViewAsType(source, R.id.infoIconsGrid, "field 'infoGridLayout'", ScheduleInfoGridLayout.class);
  }

  @Override
  public void unbind() {
    ScheduleItemViewHolder target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the holder's references are dropped; the views and any listeners set on them are left
    // as they are.
    target.content = null;
    target.time = null;
    target.title = null;
    target.club = null;
    target.room = null;
    target.trainer = null;
    target.newWorkout = null;
    target.change = null;
    target.changeIcon = null;
    target.addToUserScheduleButton = null;
    target.addToCalendarButton = null;
    target.colorLine = null;
    target.infoGridLayout = null;
  }
}
