package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.mvp.view.model.CityClubAdapterItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the app's own way from the launcher (splash, club choice, loyalty intro) to the home screen. */
public abstract class HomeRoute extends AppTest {

    /** Launches the splash of a fresh install, which routes to the club choice. */
    protected static ClubsActivity splashToClubChoice() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return followStartedActivity(ClubsActivity.class);
    }

    /** Taps the club row with this title once the list is loaded. */
    protected static void tapClub(ClubsActivity clubs, String title) {
        ListView list = clubs.findViewById(R.id.listView);
        int[] position = {-1};
        waitUntil(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                CityClubAdapterItem item = (CityClubAdapterItem) adapter.getItem(i);
                if (item.club != null && title.equals(item.club.getTitle())) position[0] = i;
            }
            return position[0] >= 0;
        });
        list.performItemClick(null, position[0], position[0]);
    }

    /** Fresh install to the home screen with "FitDemo Central" as the home club. */
    protected static StartActivity openHome() {
        tapClub(splashToClubChoice(), "FitDemo Central");
        followStartedActivity(LoyaltyIntroActivity.class).findViewById(R.id.nextButton).performClick();
        return followStartedActivity(StartActivity.class);
    }

    /** The next intent the app starts, without creating its activity. */
    protected static Intent nextStartedIntent() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
