/*
 * Opens the trainer list for club 1 the way the drawer does and checks which trainers appear. A
 * row click is then followed into that trainer's details screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;

import com.elsanor.mobifitnessdemo.LoggedInSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;

public class TrainerListActivityTest extends LoggedInSession {

    /** The drawer's trainer list: the trainers of the default club, each opening its details. */
    @Test
    public void listsTheClubsTrainers() {
        startLoggedIn();
        TrainerListActivity list = Robolectric.buildActivity(TrainerListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrainerListActivity.class).putExtras(TrainerListActivity.getIntentExtras(1, true))).setup().get();
        text(list, "Alexey Smirnov");
        text(list, "Olga Kuznetsova");
        // Absence is checked with find and assertNull, because text is used in these tests only to
        // look up names that are expected.
        assertNull(find(list.getWindow().getDecorView(), "Dmitry Volkov"));
        clickRow(list, "Maria Ivanova");
        // The details screen is the activity the row click started, so the name shown there
        // confirms which trainer was passed on.
        TrainerDetailsActivity details = followStartedActivity(TrainerDetailsActivity.class);
        text(details, "Maria Ivanova");
    }
}
