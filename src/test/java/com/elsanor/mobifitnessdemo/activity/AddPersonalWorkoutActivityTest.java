/*
 * Adds a recurring personal workout as a logged-in user: from an empty My classes list, through
 * the form with a trainer offered by autocomplete, a time of 10:30 and a repeat count. It then
 * reads the saved schedule back and checks that the save also led to an exact alarm.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.elsanor.mobifitnessdemo.BackgroundJobFixtures;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.TimetableAppTest;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddPersonalWorkoutActivityTest extends TimetableAppTest {

    @Test
    public void myClassesButtonAddsWeeklyEntriesWithTrainerFromAutocomplete() {
        StartActivity home = startLoggedIn("79004445566", "ivan2018");
        home.onNavigationItemSelected("myschedule");
        ScheduleActivity myClasses = followStartedActivity(ScheduleActivity.class);
        // Waiting for the empty view means the entries counted later come only from this form.
        waitWithClock(() -> myClasses.findViewById(R.id.emptyView).isShown());
        myClasses.findViewById(R.id.addPersonalWorkoutButton).performClick();
        AddPersonalWorkoutActivity form = followStartedActivity(AddPersonalWorkoutActivity.class);

        AutoCompleteTextView trainer = form.findViewById(R.id.trainer);
        // The trainer suggestions load asynchronously, so the adapter is empty at first.
        waitUntil(() -> trainer.getAdapter() != null && trainer.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        ListAdapter adapter = trainer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) names.add(String.valueOf(adapter.getItem(i)));
        assertTrue(names.toString(), names.contains("Maria Ivanova"));

        // The padding is deliberate: the entries are asserted as "Maria Ivanova", so the name is
        // trimmed on save.
        trainer.setText("  Maria Ivanova ");
        form.onTimePickerResult(0, 10, 30);
        ((Spinner) form.findViewById(R.id.workoutCount)).setSelection(2);
        shadowOf(form).clickMenuItem(R.id.menu_add);
        // The add menu item saves and finishes the form with RESULT_OK.
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        List<List<PersonalScheduleItem>> saved = new ArrayList<>();
        ScheduleService.getInstance().getPersonalSchedule(0).subscribe(saved::add);
        waitUntil(() -> !saved.isEmpty());
        List<PersonalScheduleItem> items = saved.get(0);
        assertEquals(3, items.size());
        for (int i = 0; i < 3; i++) {
            DateTime at = items.get(i).getDateInCurrentTimeZone();
            assertEquals("Maria Ivanova", items.get(i).getTrainer());
            assertEquals(10, at.getHourOfDay());
            assertEquals(30, at.getMinuteOfHour());
            // Each entry falls exactly one week after the one before, at the same local 10:30.
            if (i > 0) assertEquals(at.minusWeeks(1).toLocalDate(), items.get(i - 1).getDateInCurrentTimeZone().toLocalDate());
        }
        // The clock runs so that delayed work can set the ACTION_EXACT alarm that the fixture
        // looks for.
        waitWithClock(() -> BackgroundJobFixtures.alarm("ACTION_EXACT") != null);
    }
}
