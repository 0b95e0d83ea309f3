/*
 * Takes a fresh install through the splash and club choice to the loyalty intro for FitDemo North.
 * It checks the franchise's loyalty text, then checks that Next starts the home screen and
 * finishes the intro.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoyaltyIntroActivityTest extends HomeRoute {

    @Test
    public void showsTheFranchiseLoyaltyTextAndNextOpensHome() {
        tapClub(splashToClubChoice(), "FitDemo North");
        LoyaltyIntroActivity intro = followStartedActivity(LoyaltyIntroActivity.class);
        assertEquals("Welcome to the FitDemo loyalty program: get points for every visit.",
                ((TextView) intro.findViewById(R.id.text)).getText().toString());

        intro.findViewById(R.id.nextButton).performClick();
        followStartedActivity(StartActivity.class);
        assertTrue(intro.isFinishing());
    }
}
