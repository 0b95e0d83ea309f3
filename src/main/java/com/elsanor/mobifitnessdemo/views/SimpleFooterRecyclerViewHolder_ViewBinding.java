/*
 * Connects a SimpleFooterRecyclerViewHolder to its views: it looks up the progress view, error
 * frame, error text and retry control by id in source and assigns them to the holder's fields. A
 * click on the retry control calls onRetry through a debouncing listener. unbind reverses this
 * only once: it clears the fields and the retry listener, and a second call throws
 * IllegalStateException.
 */
package com.elsanor.mobifitnessdemo.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class SimpleFooterRecyclerViewHolder_ViewBinding implements Unbinder {
  private SimpleFooterRecyclerViewHolder target;

  /**
   * The retry view is kept so unbind can detach its click listener.
   */
  private View view2131362154;

  public SimpleFooterRecyclerViewHolder_ViewBinding(final SimpleFooterRecyclerViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is absent, naming the field in the message.
    target.mErrorFrame = Utils.findRequiredView(source, R.id.list_footer_error_frame, "field 'mErrorFrame'");
    target.mErrorMessageTextView = Utils.findRequiredViewAsType(source, R.id.list_footer_error_message, "field 'mErrorMessageTextView'", TextView.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.list_footer_progress, "field 'mProgressView'");
    view = Utils.findRequiredView(source, R.id.list_footer_retry, "method 'onRetry'");
    view2131362154 = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
    // calls onRetry only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetry();
      }
    });
  }

  @Override
  public void unbind() {
    SimpleFooterRecyclerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind fail at the check above.
    this.target = null;

    target.mErrorFrame = null;
    target.mErrorMessageTextView = null;
    target.mProgressView = null;

    view2131362154.setOnClickListener(null);
    view2131362154 = null;
  }
}
