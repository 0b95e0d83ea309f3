/*
 * Binds the add-workout form. The spinner, trainer field and label are bound by id and type. The
 * date and time buttons are bound both as fields and as debounced click targets that call
 * onDateClicked and onTimeClicked. unbind clears all five fields and both listeners, once only,
 * then unbinds the base binding.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.elsanor.mobifitnessdemo.views.SpinnerStyleButton;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

public class AddPersonalWorkoutActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AddPersonalWorkoutActivity target;

  /**
   * The two clickable views are kept so that unbind can remove their click listeners.
   */
  private View view2131361988;

  private View view2131362461;

  @UiThread
  public AddPersonalWorkoutActivity_ViewBinding(AddPersonalWorkoutActivity target) {
    // With no explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddPersonalWorkoutActivity_ViewBinding(final AddPersonalWorkoutActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mWorkoutCountSpinner = Utils.findRequiredViewAsType(source, R.id.workoutCount, "field 'mWorkoutCountSpinner'", AppSpinner.class);
    target.mTrainerView = Utils.findRequiredViewAsType(source, R.id.trainer, "field 'mTrainerView'", MaterialAutoCompleteTextView.class);
    // The view is found once and then cast, so a single lookup serves both the field and the click
    // handler. A wrong type fails at the cast, with the field named in the message.
    view = Utils.findRequiredView(source, R.id.date, "field 'mDateButton' and method 'onDateClicked'");
    target.mDateButton = Utils.castView(view, R.id.date, "field 'mDateButton'", SpinnerStyleButton.class);
    view2131361988 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not open two
    // pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.time, "field 'mTimeButton' and method 'onTimeClicked'");
    target.mTimeButton = Utils.castView(view, R.id.time, "field 'mTimeButton'", SpinnerStyleButton.class);
    view2131362461 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClicked();
      }
    });
    target.mLabelNumbersOfClasses = Utils.findRequiredViewAsType(source, R.id.labelNumbersOfClasses, "field 'mLabelNumbersOfClasses'", TextView.class);
  }

  @Override
  public void unbind() {
    AddPersonalWorkoutActivity target = this.target;
    // Calling unbind a second time throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWorkoutCountSpinner = null;
    target.mTrainerView = null;
    target.mDateButton = null;
    target.mTimeButton = null;
    target.mLabelNumbersOfClasses = null;

    view2131361988.setOnClickListener(null);
    view2131361988 = null;
    view2131362461.setOnClickListener(null);
    view2131362461 = null;

    super.unbind();
  }
}
