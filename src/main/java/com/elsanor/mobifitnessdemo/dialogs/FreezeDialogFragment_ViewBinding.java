/*
 * Connects FreezeDialogFragment's fields and click handlers to views in an inflated layout. The
 * constructor looks up the two frames and the day list and stores them in the fragment, then
 * attaches debouncing click listeners to the abort and freeze buttons that call onAbort and
 * onFreeze. unbind reverses this by nulling the fragment fields and removing both listeners. The
 * button views are kept in fields here only so their listeners can be detached later.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.SelectingListView;

public class FreezeDialogFragment_ViewBinding implements Unbinder {
  private FreezeDialogFragment target;

  private View view2131362071;
  private View view2131361798;

  /**
   * Every lookup is required, so a layout missing any of these ids fails here with an exception
   * naming the field or method.
   */
  @UiThread
  public FreezeDialogFragment_ViewBinding(final FreezeDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mQuestionFrame = Utils.findRequiredView(source, R.id.question_frame, "field 'mQuestionFrame'");
    target.mMessageFrame = Utils.findRequiredView(source, R.id.message_frame, "field 'mMessageFrame'");
    target.mDaysListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mDaysListView'", SelectingListView.class);
    view = Utils.findRequiredView(source, R.id.abort, "method 'onAbort'");
    view2131361798 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAbort(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.freeze, "method 'onFreeze'");
    view2131362071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreeze(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FreezeDialogFragment target = this.target;
    // The target is cleared before the teardown, so a second call throws instead of repeating it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQuestionFrame = null;
    target.mMessageFrame = null;
    target.mDaysListView = null;

    view2131361798.setOnClickListener(null);
    view2131361798 = null;
    view2131362071.setOnClickListener(null);
    view2131362071 = null;
  }
}
