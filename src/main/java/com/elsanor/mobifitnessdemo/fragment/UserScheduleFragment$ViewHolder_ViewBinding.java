/*
 * Adds click handling for the user-schedule class row on top of the base schedule-row binding. The
 * superclass constructor runs first and binds the fields that the base holder declares. Three
 * debounced listeners then send taps on the calendar button, the add-to-user-schedule button and
 * the row content to the holder's matching methods. unbind removes these listeners before it hands
 * off to the superclass.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class UserScheduleFragment$ViewHolder_ViewBinding extends ScheduleItemViewHolder_ViewBinding {
  private UserScheduleFragment.ViewHolder target;

  private View view2131361851;

  private View view2131361852;

  private View view2131361970;

  public UserScheduleFragment$ViewHolder_ViewBinding(final UserScheduleFragment.ViewHolder target,
      View source) {
    // The superclass binds the shared fields; the views looked up below get click listeners only
    // and are not stored in the holder.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.addToCalendarButton, "method 'onAddToCalendarClicked'");
    view2131361851 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddToCalendarClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.addToUserScheduleButton, "method 'onAddToUserScheduleClicked'");
    view2131361852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddToUserScheduleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.content, "method 'onContentClicked'");
    view2131361970 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // This class keeps its own target, separate from the superclass's target, so a repeated unbind
    // throws here before it reaches the base.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131361851.setOnClickListener(null);
    view2131361851 = null;
    view2131361852.setOnClickListener(null);
    view2131361852 = null;
    view2131361970.setOnClickListener(null);
    view2131361970 = null;

    // Runs last, so the base fields and listeners are cleared only after this class's listeners
    // have been detached.
    super.unbind();
  }
}
