/*
 * Fetches the full club list from ClubService and hands it to the attached ClubsScheduleActivity;
 * a result that arrives after the view has detached is dropped.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class ClubsSchedulePresenter extends BaseAppPresenter<ClubsScheduleActivity> {

    public void loadClubs() {
        ClubService.getInstance()
                .getClubs()
                .subscribe(new SimpleRxSubscriber<List<Club>>() {
                    @Override
                    public void onNext(List<Club> clubs) {
                        // Skips delivery if the activity went away while loading.
                        if (isViewAttached()) {
                            getView().onClubsLoaded(clubs);
                        }
                    }
                });
    }
}
