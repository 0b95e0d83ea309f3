/*
 * Reads clubs from the local database through ClubService and hands them to
 * ScheduleActivity.onClubsLoaded. A single club is wrapped in a one-element list so the activity
 * handles both cases in one method. Results that arrive while no view is attached are dropped.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.Collections;
import java.util.List;

public class ScheduleActivityPresenter extends BaseAppPresenter<ScheduleActivity> {
    public void loadClub() {
        // Looks the club up by the default-club preference, not by the activity's mClubId.
        ClubService.getInstance().getClubFromDb(Prefs.getLong(R.string.pref_default_club_id)).subscribe(new SimpleRxSubscriber<Club>() {
            @Override
            public void onNext(Club club) {
                if (isViewAttached()) {
                    getView().onClubsLoaded(Collections.singletonList(club));
                }
            }
        });
    }

    public void loadClubs() {
        ClubService.getInstance().getClubsFromDb().subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(List<Club> clubs) {
                if (isViewAttached()) {
                    getView().onClubsLoaded(clubs);
                }
            }
        });
    }
}
