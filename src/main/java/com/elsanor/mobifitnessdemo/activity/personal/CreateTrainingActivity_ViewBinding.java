/*
 * Connects CreateTrainingActivity's fields and click handlers to its layout. The constructor looks
 * up each required view by id, assigns it to the activity's field and attaches a debouncing click
 * listener that calls the matching activity method. It keeps its own references to every clickable
 * view, so unbind can remove their listeners after the activity's fields are cleared. The
 * superclass binds its views first and unbinds them last.
 */
package com.elsanor.mobifitnessdemo.activity.personal;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseActivity_ViewBinding;

public class CreateTrainingActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind; a second unbind then throws.
   */
  private CreateTrainingActivity target;

  /**
   * These view references exist so that unbind can detach the click listeners; the three frame
   * views have no field in the activity.
   */
  private View createTrainingView;

  private View clearTrainerView;

  private View clearSkuView;

  private View clearTimeView;

  private View callClubView;

  private View callFeedbackView;

  private View selectTrainerFrameView;

  private View selectSkuFrameView;

  private View selectTimeFrameView;

  public CreateTrainingActivity_ViewBinding(CreateTrainingActivity target) {
    // Looks views up from the window's decor view, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public CreateTrainingActivity_ViewBinding(final CreateTrainingActivity target, View source) {
    // The base bindings are made before this class's own.
    super(target, source);

    this.target = target;

    View view;
    // The findRequired lookups throw if an id is missing from the layout or has the wrong type;
    // the quoted text names the field or method in that error.
    target.mClubSpinner = Utils.findRequiredViewAsType(source, R.id.clubSpinner, "field 'mClubSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.create_personal_training, "field 'mCreateTrainingButton' and method 'createTraining'");
    target.mCreateTrainingButton = Utils.castView(view, R.id.create_personal_training, "field 'mCreateTrainingButton'", Button.class);
    createTrainingView = view;
    // The debouncing listener drops a click that arrives before the previous one's frame has
    // passed, so a quick double tap does not open two reserve dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.createTraining();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_selected_trainer, "field 'mClearTrainerSelectionView' and method 'clearTrainer'");
    target.mClearTrainerSelectionView = view;
    clearTrainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearTrainer();
      }
    });
    target.mNextTrainerSelectionView = Utils.findRequiredView(source, R.id.next_selected_trainer, "field 'mNextTrainerSelectionView'");
    target.mSelectedTrainerTextView = Utils.findRequiredViewAsType(source, R.id.selected_trainer, "field 'mSelectedTrainerTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clear_selected_sku, "field 'mClearSkuSelectionView' and method 'clearWorkout'");
    target.mClearSkuSelectionView = view;
    clearSkuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearWorkout();
      }
    });
    target.mNextSkuSelectionView = Utils.findRequiredView(source, R.id.next_selected_sku, "field 'mNextSkuSelectionView'");
    target.mSelectedSkuTextView = Utils.findRequiredViewAsType(source, R.id.selected_sku, "field 'mSelectedSkuTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clear_selected_time, "field 'mClearTimeSelectionView' and method 'clearTime'");
    target.mClearTimeSelectionView = view;
    clearTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearTime();
      }
    });
    target.mNextTimeSelectionView = Utils.findRequiredView(source, R.id.next_selected_time, "field 'mNextTimeSelectionView'");
    target.mSelectedTimeTextView = Utils.findRequiredViewAsType(source, R.id.selected_time, "field 'mSelectedTimeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.call_club, "field 'mCallClubTextView' and method 'onCallClub'");
    target.mCallClubTextView = Utils.castView(view, R.id.call_club, "field 'mCallClubTextView'", TextView.class);
    callClubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCallClub();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_feedback, "field 'mCallFeedbackTextView' and method 'onCallFeedback'");
    target.mCallFeedbackTextView = Utils.castView(view, R.id.call_feedback, "field 'mCallFeedbackTextView'", TextView.class);
    callFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCallFeedback();
      }
    });
    // The three frame views get only a click handler, with no activity field.
    view = Utils.findRequiredView(source, R.id.select_trainer_frame, "method 'selectTrainer'");
    selectTrainerFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectTrainer();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_sku_frame, "method 'selectSku'");
    selectSkuFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectSku();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_time_frame, "method 'selectTime'");
    selectTimeFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectTime();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target locally lets the field be cleared first, so a repeated unbind hits the
    // exception above.
    CreateTrainingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is cleared so the activity no longer holds its views.
    target.mClubSpinner = null;
    target.mCreateTrainingButton = null;
    target.mClearTrainerSelectionView = null;
    target.mNextTrainerSelectionView = null;
    target.mSelectedTrainerTextView = null;
    target.mClearSkuSelectionView = null;
    target.mNextSkuSelectionView = null;
    target.mSelectedSkuTextView = null;
    target.mClearTimeSelectionView = null;
    target.mNextTimeSelectionView = null;
    target.mSelectedTimeTextView = null;
    target.mCallClubTextView = null;
    target.mCallFeedbackTextView = null;

    // Each listener captures target, so it is removed before the view reference is dropped.
    createTrainingView.setOnClickListener(null);
    createTrainingView = null;
    clearTrainerView.setOnClickListener(null);
    clearTrainerView = null;
    clearSkuView.setOnClickListener(null);
    clearSkuView = null;
    clearTimeView.setOnClickListener(null);
    clearTimeView = null;
    callClubView.setOnClickListener(null);
    callClubView = null;
    callFeedbackView.setOnClickListener(null);
    callFeedbackView = null;
    selectTrainerFrameView.setOnClickListener(null);
    selectTrainerFrameView = null;
    selectSkuFrameView.setOnClickListener(null);
    selectSkuFrameView = null;
    selectTimeFrameView.setOnClickListener(null);
    selectTimeFrameView = null;

    // The superclass unbinds last, in the reverse order of the constructor.
    super.unbind();
  }
}
