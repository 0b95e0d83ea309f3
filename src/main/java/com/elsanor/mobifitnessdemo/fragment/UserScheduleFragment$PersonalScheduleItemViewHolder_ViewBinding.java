/*
 * Connects a personal-schedule row holder to its inflated row view. The constructor finds the
 * row's content, time, title, club and trainer views and its two image buttons, and stores each in
 * a field of the holder. It also installs debounced click listeners: a tap on the remove button
 * calls onAddToUserScheduleClicked, and a tap on the calendar button calls onAddToCalendarClicked.
 * unbind undoes all of this by clearing the holder's fields and both listeners, and throws if it
 * is called a second time.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class UserScheduleFragment$PersonalScheduleItemViewHolder_ViewBinding implements Unbinder {
  private UserScheduleFragment.PersonalScheduleItemViewHolder target;

  /**
   * Keeps the remove button so that unbind can detach its listener after target.removeButton has
   * been cleared.
   */
  private View view2131362309;

  /**
   * Keeps the calendar button for the same reason: unbind nulls target.addToCalendarButton before
   * it detaches this view's listener.
   */
  private View view2131361851;

  public UserScheduleFragment$PersonalScheduleItemViewHolder_ViewBinding(
      final UserScheduleFragment.PersonalScheduleItemViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with the id, so a row layout that lacks any of
    // these views fails when the binding is built, not on first use.
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.club = Utils.findRequiredViewAsType(source, R.id.club, "field 'club'", TextView.class);
    target.trainer = Utils.findRequiredViewAsType(source, R.id.trainer, "field 'trainer'", TextView.class);
    // The remove button is looked up once and then used twice, as a field and as the view that
    // receives the listener; castView checks that it is an ImageButton.
    view = Utils.findRequiredView(source, R.id.removeButton, "field 'removeButton' and method 'onAddToUserScheduleClicked'");
    target.removeButton = Utils.castView(view, R.id.removeButton, "field 'removeButton'", ImageButton.class);
    view2131362309 = view;
    // The debouncing listener drops a rapid second tap, so a quick double tap on remove reaches
    // the holder once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddToUserScheduleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.addToCalendarButton, "field 'addToCalendarButton' and method 'onAddToCalendarClicked'");
    target.addToCalendarButton = Utils.castView(view, R.id.addToCalendarButton, "field 'addToCalendarButton'", ImageButton.class);
    view2131361851 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddToCalendarClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local and then nulls the field, so a second unbind fails the check and
    // throws instead of clearing a holder twice.
    UserScheduleFragment.PersonalScheduleItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.time = null;
    target.title = null;
    target.club = null;
    target.trainer = null;
    target.removeButton = null;
    target.addToCalendarButton = null;

    // Goes through the saved view references because the holder's button fields were nulled just
    // above.
    view2131362309.setOnClickListener(null);
    view2131362309 = null;
    view2131361851.setOnClickListener(null);
    view2131361851 = null;
  }
}
