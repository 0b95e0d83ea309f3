/*
 * Tests the class detail screen for a logged-in member. The first test opens a class, adds it to
 * the member's classes with the floating button, which also plans an exact alarm. It then books
 * the class, closes the after-booking note with Back and cancels the booking through a
 * confirmation dialog. The second test opens a class whose booking is not open yet, switches on a
 * reminder for the opening and checks the alarm time. Both read the class state back from the
 * database through ScheduleService rather than from the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.BackgroundJobFixtures;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.dialogs.ReserveDialogFragment;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScheduleItemActivityTest extends TimetableAppTest {

    @Test
    public void detailsAddToMyClassesAndReserve() {
        startLoggedIn("79004445566", "ivan2018");
        // The last argument is 1 here and 8 in the second test, where the resulting class is one
        // whose booking has not opened yet.
        String id = classId("c1e", "+03:00", 1);
        ScheduleItemActivity screen = Robolectric.buildActivity(ScheduleItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleItemActivity.class)
                        .putExtras(ScheduleItemActivity.getIntentExtras(id, 1L))).setup().get();
        waitUntil(() -> "Body Pump".contentEquals(((TextView) screen.findViewById(R.id.workoutName)).getText()));
        assertTrue(texts(screen), texts(screen).contains("Alexey Smirnov"));

        screen.findViewById(R.id.fab).performClick();
        // The subscription is checked in the stored item, not on screen, because the screen may
        // update before or after the database.
        waitUntil(() -> ScheduleService.getInstance().getItemFromDbSync(id).isSubscribed());
        waitUntil(() -> BackgroundJobFixtures.alarm("ACTION_EXACT") != null);   // its reminder

        String reserve = screen.getString(R.string.schedule_item_reserve);
        waitWithClock(() -> texts(screen).contains(reserve));
        clickText(screen, reserve);
        // The reserve dialog fragment is looked up by the tag equal to its simple class name.
        waitWithClock(() -> screen.getSupportFragmentManager().findFragmentByTag(ReserveDialogFragment.class.getSimpleName()) != null);
        ReserveDialogFragment dialog = (ReserveDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(ReserveDialogFragment.class.getSimpleName());
        // The finish view appears only after the booking has gone through, so cancelling before
        // that would close the dialog while the booking is still pending.
        waitWithClock(() -> dialog.getDialog().findViewById(R.id.dialog_reserve_finish).isShown());
        dialog.getDialog().cancel();   // the after-booking note closed by Back, not by its button
        // The booking must stay stored even though the note was dismissed by cancelling.
        waitWithClock(() -> ScheduleService.getInstance().getItemFromDbSync(id).isReserved());
        String cancel = screen.getString(R.string.schedule_item_cancel_reserve);
        waitWithClock(() -> texts(screen).contains(cancel));
        clickText(screen, cancel);
        // The cancel confirmation is a new dialog, so the wait ignores the reserve dialog that is
        // still the latest one until the new dialog shows.
        waitWithClock(() -> ShadowDialog.getLatestDialog() != dialog.getDialog() && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the button label and the stored flag must go back to the unbooked state.
        waitWithClock(() -> texts(screen).contains(reserve) && !ScheduleService.getInstance().getItemFromDbSync(id).isReserved());
    }

    /** Job 66: a class whose booking opens later offers a reminder at the opening. */
    @Test
    public void remindsWhenBookingOpens() {
        startLoggedIn("79004445566", "ivan2018");
        String id = classId("c1e", "+03:00", 8);
        ScheduleItemActivity screen = Robolectric.buildActivity(ScheduleItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScheduleItemActivity.class)
                        .putExtras(ScheduleItemActivity.getIntentExtras(id, 1L))).setup().get();
        waitUntil(() -> "Body Pump".contentEquals(((TextView) screen.findViewById(R.id.workoutName)).getText()));
        ScheduleItem item = ScheduleService.getInstance().getItemFromDbSync(id);
        // The opening time is formatted as the screen formats it, so the button label below can be
        // rebuilt exactly.
        String opening = TimeUtils.getDayMonthTimeAs24Hours(item.getPreEntryRealStartDate());
        // While booking is not open, no reserve button is offered.
        assertFalse(texts(screen).contains(screen.getString(R.string.schedule_item_reserve)));
        clickText(screen, screen.getString(R.string.schedule_item_pre_entry_remind, opening));
        // Clicking the reminder label stores a flag on the item, and the test waits for that flag.
        waitWithClock(() -> ScheduleService.getInstance().getItemFromDbSync(id).shouldNotifyPreEntryStarted());
        waitUntil(() -> BackgroundJobFixtures.alarm("ACTION_EXACT") != null);
        // at the opening's club wall-clock time on the phone's clock, as class reminders are planned
        assertEquals(item.getPreEntryRealStartDate().withZoneRetainFields(DateTimeZone.getDefault()).getMillis(),
                BackgroundJobFixtures.alarm("ACTION_EXACT").triggerAtTime);
        // After it is switched on, the same control shows the "reminder off" label with the same
        // opening time.
        assertTrue(texts(screen).contains(screen.getString(R.string.schedule_item_pre_entry_remind_off, opening)));
    }
}
