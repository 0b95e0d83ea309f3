/*
 * Walks the notification settings reached from My classes. The reminder interval and same-day
 * choices are checked in Prefs right after each change. The summary time picked in a dialog is
 * checked as a future alarm at 7:30. The notification type is checked in the cached account
 * settings and again after the screen is reopened.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationSettingsActivityTest extends HomeScreenAppTest {

    /** From My classes: reminder interval, same-day summary and its time kept on the phone, notification type on the server. */
    @Test
    public void remindersAreStoredAndNotificationTypeSavedOnServer() {
        StartActivity home = reachHome();
        logIn("79001112233", "anna2018");
        clickText(home, "My classes");
        ScheduleActivity schedule = followStartedActivity(ScheduleActivity.class);
        shadowOf(schedule).clickMenuItem(R.id.menu_notification_settings);
        NotificationSettingsActivity settings = followStartedActivity(NotificationSettingsActivity.class);

        // Index 2 is stored as the int 2 in the before-workout preference.
        select(settings.findViewById(R.id.reminderBeforeWorkout), 2);
        assertEquals(2, Prefs.getInt(R.string.pref_notification_before_workout));

        CheckBox sameDay = settings.findViewById(R.id.remindOnSameDay);
        // The box starts ticked: one click sets the preference false and disables the time field.
        // A second click turns it back on before the same-day choice is made.
        sameDay.performClick();
        assertFalse(Prefs.getBoolean(R.string.pref_notification_on_same_day));
        assertFalse(settings.findViewById(R.id.time).isEnabled());
        sameDay.performClick();
        select(settings.findViewById(R.id.sameDayOrYesterday), 1);
        assertEquals(1, Prefs.getInt(R.string.pref_notification_same_day_or_yesterday));

        settings.findViewById(R.id.time).performClick();
        // Runs the pending dialog-fragment transaction so the fragment and its dialog exist to be
        // found.
        settings.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = null;
        // dialog stays null if no picker fragment is attached, and the next line would then throw.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimePickerDialogFragment) dialog = (AlertDialog) ((TimePickerDialogFragment) f).getDialog();
        }
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        // Picks 7:30, which the alarm check below looks for.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm handler run and schedule its alarm before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        boolean summaryAt730 = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each trigger time is read in the default time zone. An alarm counts only if it is at
            // 7:30 and still in the future.
            DateTime at = new DateTime(alarm.getTriggerAtMs());
            summaryAt730 |= at.getHourOfDay() == 7 && at.getMinuteOfHour() == 30 && at.isAfterNow();
        }
        assertTrue(summaryAt730);

        Spinner type = settings.findViewById(R.id.notificationTypeSpinner);
        waitUntil(() -> type.getAdapter() != null);
        // Position 0 is the type the account starts with.
        assertEquals(0, type.getSelectedItemPosition());
        select(type, 1);
        // Index 1 maps to NotificationType.NONE; the wait ends once the cached settings reflect
        // the saved type.
        waitUntil(() -> AccountSettingsService.getInstance().getSettingsFromCache().getNotificationType() == NotificationType.NONE);
        // Finishing and reopening from the schedule menu shows the type is read back, not merely
        // held by the old screen.
        settings.finish();
        shadowOf(schedule).clickMenuItem(R.id.menu_notification_settings);
        NotificationSettingsActivity again = followStartedActivity(NotificationSettingsActivity.class);
        Spinner typeAgain = again.findViewById(R.id.notificationTypeSpinner);
        waitUntil(() -> typeAgain.getAdapter() != null && typeAgain.getSelectedItemPosition() == 1);
    }

    /** As a user's pick: the selection, then the layout pass that reports it. */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Advances the main looper by 100 ms so the selection is reported before the caller reads
        // the stored value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
