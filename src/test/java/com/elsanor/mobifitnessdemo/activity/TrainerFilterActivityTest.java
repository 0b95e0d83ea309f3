package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;

import com.elsanor.mobifitnessdemo.LoggedInSession;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TrainerFilterActivityTest extends LoggedInSession {

    /** From the trainer list's filter button: only the trainers of the chosen workout type remain. */
    @Test
    public void filtersTrainersByWorkoutType() {
        startLoggedIn();
        TrainerListActivity list = Robolectric.buildActivity(TrainerListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrainerListActivity.class).putExtras(TrainerListActivity.getIntentExtras(1, true))).setup().get();
        text(list, "Maria Ivanova");
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        TrainerFilterActivity filter = followStartedActivity(TrainerFilterActivity.class);
        text(filter, "Zumba (Cardio)");
        filter.findViewById(R.id.trainer_filter_all_groups).performClick();
        clickRow(filter, "Zumba (Cardio)");
        shadowOf(filter).clickMenuItem(R.id.menu_save);

        settle(() -> find(list.getWindow().getDecorView(), "Maria Ivanova") == null);
        text(list, "Olga Kuznetsova");
        assertNull(find(list.getWindow().getDecorView(), "Alexey Smirnov"));
    }
}
