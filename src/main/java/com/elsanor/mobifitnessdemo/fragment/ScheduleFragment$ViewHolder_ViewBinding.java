/*
 * Connects the three tap targets of a schedule row to the row holder's handlers, on top of the
 * field binding that the parent binding class does. The constructor calls the parent first so the
 * holder's fields are filled. It then looks up each required view and gives it a ButterKnife
 * debouncing click listener, which drops repeat taps that come in quick succession. The views are
 * kept in fields so that unbind can detach the listeners before the parent clears its fields.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleFragment$ViewHolder_ViewBinding extends ScheduleItemViewHolder_ViewBinding {
  private ScheduleFragment.ViewHolder target;

  private View view2131361851;

  private View view2131361852;

  private View view2131361970;

  public ScheduleFragment$ViewHolder_ViewBinding(final ScheduleFragment.ViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the row layout lacks this id; the quoted text only names the
    // handler in that error message.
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
    // The same content view is also bound as a field by the parent, so one view serves as both
    // field and click target.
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
    // A second unbind on the same binding throws instead of silently doing nothing.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131361851.setOnClickListener(null);
    view2131361851 = null;
    view2131361852.setOnClickListener(null);
    view2131361852 = null;
    view2131361970.setOnClickListener(null);
    view2131361970 = null;

    // The parent unbinds last, after these listeners are gone, and nulls the holder's view fields.
    super.unbind();
  }
}
