/*
 * Tests the trainer detail screen for a logged-in member. A trainer with personal training, t1,
 * offers a sign-up button that opens the personal training form naming that trainer. A trainer
 * without it, t3, hides the button.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.view.View;

import com.elsanor.mobifitnessdemo.LoggedInSession;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.personal.CreateTrainingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class TrainerDetailsActivityTest extends LoggedInSession {

    @Test
    public void signUpOpensPersonalTrainingWithThisTrainer() {
        startLoggedIn();
        TrainerDetailsActivity details = details("t1");
        text(details, "Yoga and Pilates instructor\n\nTen years of yoga practice, certified Pilates instructor.");
        // The button shows only after the trainer has loaded, so it is clicked only once it is
        // visible.
        settle(() -> details.findViewById(R.id.make_schedule_button).isShown());
        details.findViewById(R.id.make_schedule_button).performClick();

        CreateTrainingActivity form = followStartedActivity(CreateTrainingActivity.class);
        // The training form opens with this trainer's name.
        text(form, "Maria Ivanova");
    }

    @Test
    public void noSignUpForTrainerWithoutPersonalTraining() {
        startLoggedIn();
        TrainerDetailsActivity details = details("t3");
        text(details, "Olga Kuznetsova");
        // The button is GONE, not just invisible, for t3.
        assertEquals(View.GONE, details.findViewById(R.id.make_schedule_button).getVisibility());
    }

    private static TrainerDetailsActivity details(String trainerId) {
        // Both tests build the screen with the same first argument, 1, and only the trainer id
        // changes.
        return Robolectric.buildActivity(TrainerDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrainerDetailsActivity.class).putExtras(TrainerDetailsActivity.getIntentExtras(1, trainerId))).setup().get();
    }
}
