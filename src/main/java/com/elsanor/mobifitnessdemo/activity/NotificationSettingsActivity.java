/*
 * Shows and edits the user's notification preferences. The two spinners and the checkbox load
 * their starting state from Prefs, write each change straight back to Prefs, and then ask the
 * NotificationService singleton to reschedule either reminder or same-day notifications. The
 * same-day time is kept in mDate, shown on the time button and replaced through the
 * TimePickerDialogFragment callback. The notification-type spinner is filled only after the
 * presenter delivers AccountSettings, and only when Config enables schedule notifications; changes
 * to it go to the presenter, not Prefs. onCreate attaches the presenter before calling
 * loadSettings so the loaded settings can reach this view.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class NotificationSettingsActivity extends BaseMvpActivity<NotificationSettingsPresenter> implements TimePickerDialogFragment.OnTimePickerResultListener {

    @BindView(R.id.reminderBeforeWorkout)
    AppSpinner mReminderBeforeWorkoutSpinner;
    @BindView(R.id.remindOnSameDay)
    CheckBox mRemindOnSameDayCheckBox;
    @BindView(R.id.sameDayOrYesterday)
    AppSpinner mSameDayOrYesterdaySpinner;
    @BindView(R.id.time)
    Button mTimeButton;
    @BindView(R.id.notificationTypeLabel)
    View notificationTypeLabelView;
    @BindView(R.id.notificationTypeSpinner)
    AppSpinner notificationTypeSpinner;

    /**
     * Same-day reminder time; the picker changes only its hour and minute, and the rest comes from
     * the stored value.
     */
    private DateTime mDate;

    @Override
    protected NotificationSettingsPresenter createPresenter() {
        return new NotificationSettingsPresenter();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        //noinspection ConstantConditions
        super.onCreate(savedInstanceState, R.layout.activity_notification_settings, "none", true);

        // Must be set before initViews, because updateTime formats it.
        mDate = TimeUtils.getDateInUtc(Prefs.getDayNotificationTime());

        initViews();
        attachToPresenter();
        getPresenter().loadSettings();
    }

    private void initViews() {
        initSpinners();
        initCheckBox();
        updateTime();

        // The label and spinner are hidden together. initNotificationTypeSpinner returns early
        // under the same condition, so a hidden spinner never gets an adapter.
        int visibility = (Config.isNotificationsScheduleEnabled()) ? View.VISIBLE : View.GONE;
        notificationTypeSpinner.setVisibility(visibility);
        notificationTypeLabelView.setVisibility(visibility);
    }

    private void updateTime() {
        // shortTime follows the default locale, e.g. "9:30 PM" or "21:30".
        String timeString = mDate.toString(DateTimeFormat.shortTime());
        mTimeButton.setText(getString(R.string.remind_on_time, timeString));
    }

    private void initSpinners() {
        mReminderBeforeWorkoutSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, SpellingResHelper.getStringArray(R.array.reminder_before_workout)));
        // The saved position is restored before the listener is attached.
        mReminderBeforeWorkoutSpinner.setCurrentPosition(Prefs.getInt(R.string.pref_notification_before_workout));
        mReminderBeforeWorkoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw index is stored, so the order of entries in the array resource defines
                // what saved values mean; reordering the array changes their meaning.
                Prefs.putInt(R.string.pref_notification_before_workout, position);
                onNotificationReminderChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSameDayOrYesterdaySpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, SpellingResHelper.getStringArray(R.array.reminder_same_day_or_yesterday)));
        mSameDayOrYesterdaySpinner.setCurrentPosition(Prefs.getInt(R.string.pref_notification_same_day_or_yesterday));
        mSameDayOrYesterdaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Prefs.putInt(R.string.pref_notification_same_day_or_yesterday, position);
                onNotificationSameDayChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initNotificationTypeSpinner(AccountSettings accountSettings) {
        if (!Config.isNotificationsScheduleEnabled()) return;

        String[] array = SpellingResHelper.getStringArray(R.array.notification_types);

        notificationTypeSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, array));
        // USER_SCHEDULE maps to position 0 and every other type maps to 1. The listener maps back
        // 0 to USER_SCHEDULE and anything else to NONE, so the notification_types array must list
        // the entries in that order.
        int position = accountSettings.getNotificationType() == NotificationType.USER_SCHEDULE ? 0 : 1;
        notificationTypeSpinner.setCurrentPosition(position);
        notificationTypeSpinner.setOnItemSelectedListener(new NotificationSpinnerListener(position));
    }

    /**
     * Remembers the last position and ignores selection callbacks that repeat it, such as one for
     * the position set in code. The presenter is therefore told only about real changes.
     */
    private class NotificationSpinnerListener implements AdapterView.OnItemSelectedListener {

        private int currentPosition;

        private NotificationSpinnerListener(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (currentPosition == position) return;
            currentPosition = position;
            getPresenter().setNotificationType(position == 0 ? NotificationType.USER_SCHEDULE : NotificationType.NONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Reads the pref rather than the CheckBox, so callers must write Prefs first.
     */
    private void updateSameDayViewsState() {
        boolean checked = Prefs.getBoolean(R.string.pref_notification_on_same_day);
        mSameDayOrYesterdaySpinner.setEnabled(checked);
        mTimeButton.setEnabled(checked);
    }

    private void initCheckBox() {
        mRemindOnSameDayCheckBox.setChecked(Prefs.getBoolean(R.string.pref_notification_on_same_day));
        mRemindOnSameDayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The pref is written before updateSameDayViewsState, which reads Prefs and must see
            // the new value.
            Prefs.putBoolean(R.string.pref_notification_on_same_day, isChecked);
            updateSameDayViewsState();
            onNotificationSameDayChanged();
        });
        // setChecked ran before the listener was attached and fired nothing, so the enabled state
        // is synced here once.
        updateSameDayViewsState();
    }

    private void onNotificationSameDayChanged() {
        // Uses the application context, so scheduling holds no reference to this activity.
        NotificationService.Companion.getInstance().scheduleSameDayNotifications(getApplicationContext());
    }

    private void onNotificationReminderChanged() {
        NotificationService.Companion.getInstance().scheduleReminderNotifications(getApplicationContext());
    }

    @OnClick(R.id.time)
    public void onTimeClicked() {
        // Request code 0; onTimePickerResult ignores it. The picker opens at the current hour and
        // minute.
        TimePickerDialogFragment.newInstance(0, mDate.getHourOfDay(), mDate.getMinuteOfHour())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTimePickerResult(int requestCode, int hourOfDay, int minute) {
        // setCopy returns new instances, and other fields stay as they were. Example: 09:30 with a
        // pick of 21:05 gives 21:05 on the same date, keeping the seconds.
        mDate = mDate.hourOfDay().setCopy(hourOfDay).minuteOfHour().setCopy(minute);
        Prefs.setDayNotificationTime(mDate);
        updateTime();
        onNotificationSameDayChanged();
    }

    /**
     * Called by the presenter once the account settings arrive.
     */
    void onAccountSettingsLoaded(AccountSettings accountSettings) {
        initNotificationTypeSpinner(accountSettings);
    }
}
