package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTest {

    @Test
    public void freshInstallRoutesToClubChoice() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        followStartedActivity(ClubsActivity.class);
    }
}
