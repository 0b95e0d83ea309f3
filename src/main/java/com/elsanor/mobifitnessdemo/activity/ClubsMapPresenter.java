/*
 * Supplies the clubs for a map screen. Depending on the club id given at construction, it either
 * reads one club from the local database or fetches the full club list. Both paths end as a list
 * passed to the attached ClubsMapActivity, and a result that arrives after the view has detached
 * is dropped.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ClubsMapPresenter extends BaseAppPresenter<ClubsMapActivity> {
    public static final long NO_CLUB = -1;

    private final long mClubId;

    public ClubsMapPresenter(long clubId) {
        mClubId = clubId;
    }

    public boolean isSingleClub() {
        return mClubId != NO_CLUB;
    }

    public long getClubId() {
        return mClubId;
    }

    public void loadClubs() {
        final Observable<List<Club>> clubsObservable;
        // Only a positive id loads a single club; NO_CLUB (-1), 0 and any other non-positive id
        // load every club.
        if (mClubId > 0) {
            clubsObservable = ClubService.getInstance().getClubFromDb(mClubId).map(new Func1<Club, List<Club>>() {
                @Override
                public List<Club> call(Club club) {
                    // Wraps the single club in a one-element list so both branches hand the view
                    // the same type.
                    List<Club> list = new ArrayList<>();
                    list.add(club);
                    return list;
                }
            });
        } else {
            clubsObservable = ClubService.getInstance().getClubs().cache();
        }
        clubsObservable.subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(List<Club> clubs) {
                if (isViewAttached()) {
                    getView().onClubsLoaded(clubs);
                }
            }
        });
    }
}
