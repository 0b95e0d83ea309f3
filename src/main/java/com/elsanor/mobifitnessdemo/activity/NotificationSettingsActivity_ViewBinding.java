/*
 * Binds NotificationSettingsActivity's view fields by id under a root view and routes clicks on
 * the time button to onTimeClicked; unbind undoes both. Every lookup is required, so a missing id
 * fails at bind time with the quoted field description in the message.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.AppSpinner;

public class NotificationSettingsActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private NotificationSettingsActivity target;

    /**
     * Kept so unbind can remove the click listener.
     */
    private View timeView;

    public NotificationSettingsActivity_ViewBinding(NotificationSettingsActivity target) {
        // Uses the window's decor view as the lookup root.
        this(target, target.getWindow().getDecorView());
    }

    public NotificationSettingsActivity_ViewBinding(final NotificationSettingsActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mReminderBeforeWorkoutSpinner = Utils.findRequiredViewAsType(source, R.id.reminderBeforeWorkout, "field 'mReminderBeforeWorkoutSpinner'", AppSpinner.class);
        target.mRemindOnSameDayCheckBox = Utils.findRequiredViewAsType(source, R.id.remindOnSameDay, "field 'mRemindOnSameDayCheckBox'", CheckBox.class);
        target.mSameDayOrYesterdaySpinner = Utils.findRequiredViewAsType(source, R.id.sameDayOrYesterday, "field 'mSameDayOrYesterdaySpinner'", AppSpinner.class);
        View view = Utils.findRequiredView(source, R.id.time, "field 'mTimeButton' and method 'onTimeClicked'");
        target.mTimeButton = Utils.castView(view, R.id.time, "field 'mTimeButton'", Button.class);
        timeView = view;
        // The debouncing listener collapses rapid repeated taps, so one burst opens one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTimeClicked();
            }
        });
        target.notificationTypeLabelView = Utils.findRequiredView(source, R.id.notificationTypeLabel, "field 'notificationTypeLabelView'");
        target.notificationTypeSpinner = Utils.findRequiredViewAsType(source, R.id.notificationTypeSpinner, "field 'notificationTypeSpinner'", AppSpinner.class);
    }

    @Override
    public void unbind() {
        NotificationSettingsActivity target = this.target;
        // Calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mReminderBeforeWorkoutSpinner = null;
        target.mRemindOnSameDayCheckBox = null;
        target.mSameDayOrYesterdaySpinner = null;
        target.mTimeButton = null;
        target.notificationTypeLabelView = null;
        target.notificationTypeSpinner = null;

        // Clears the listener so the view no longer holds the target through it.
        timeView.setOnClickListener(null);
        timeView = null;

        super.unbind();
    }
}
