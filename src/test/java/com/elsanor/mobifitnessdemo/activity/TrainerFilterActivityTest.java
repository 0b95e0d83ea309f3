/*
 * Drives the trainer list of club 1 into its filter screen, clears the ticked workout rows, ticks
 * two workouts and saves. It then expects the list to drop one trainer and keep two others. The
 * filter screen is not built directly; it is picked up as the activity that the list's filter menu
 * item started.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.widget.CheckedTextView;

import com.elsanor.mobifitnessdemo.LoggedInSession;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainerFilterActivityTest extends LoggedInSession {

    /** From the trainer list's filter button: only the trainers of the ticked workouts remain. */
    @Test
    public void filtersTrainersByWorkoutType() {
        startLoggedIn();
        TrainerListActivity list = Robolectric.buildActivity(TrainerListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrainerListActivity.class).putExtras(TrainerListActivity.getIntentExtras(1, true))).setup().get();
        text(list, "Olga Kuznetsova");
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        TrainerFilterActivity filter = followStartedActivity(TrainerFilterActivity.class);
        // Every row starts ticked, so the all-groups toggle is clicked first, leaving the two rows
        // clicked after it as the only choices.
        assertTrue(((CheckedTextView) text(filter, "Boxing (Strength)")).isChecked()); // the rows show the filter: all at first
        filter.findViewById(R.id.trainer_filter_all_groups).performClick();
        clickRow(filter, "Boxing (Strength)");
        clickRow(filter, "Hatha Yoga (Mind and Body)");
        shadowOf(filter).clickMenuItem(R.id.menu_save);

        // The list refreshes after the filter screen saves, so absence is polled until the trainer
        // is gone rather than checked once.
        settle(() -> find(list.getWindow().getDecorView(), "Olga Kuznetsova") == null);
        text(list, "Maria Ivanova");
        text(list, "Alexey Smirnov");
    }
}
