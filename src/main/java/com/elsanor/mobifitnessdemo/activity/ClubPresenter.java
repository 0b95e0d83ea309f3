/*
 * Presents one club: fetches its full details from the server and replays them to the view, turns
 * the default-club setting on or off for this club, and forwards location requests to the view.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.models.FullClub;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import rx.Observable;

public class ClubPresenter extends BaseAppPresenter<ClubActivity> {
    private final long mClubId;
    private Observable<FullClub> mClubObservable;

    public ClubPresenter(long clubId) {
        mClubId = clubId;
        // cache() makes the server request run at most once per presenter, and later loadClub
        // calls replay the stored result.
        mClubObservable = ClubService.getInstance().getFullClubFromServer(mClubId).cache();
    }

    public void loadClub() {
        mClubObservable.subscribe(new PresenterRxObserver<FullClub>() {
            @Override
            public void onNext(FullClub fullClub) {
                if (isViewAttached())
                    getView().onClubLoaded(fullClub);
            }
        });
    }

    public void setAsDefaultClub(boolean value) {
        // Unsetting stores 0 instead of this club's id, for example value=false sends 0.
        ClubService.getInstance().setDefaultClub(value ? mClubId : 0)
            .subscribe(new SetDefaultClubObserver(this, value));
    }

    public void startLocationUpdate() {
        runViewAction(() -> getView().findLocationImpl());
    }
}
