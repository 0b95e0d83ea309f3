/*
 * Loads a club's trainers for TrainerListFragment and, after each trainer list arrives, the club
 * record for the header. When the club id is positive, the constructor builds a cached club
 * observable from the database. Every later loadClub subscribes to that same cached source instead
 * of querying again.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

import rx.Observable;

public class TrainerListPresenter extends BaseAppPresenter<TrainerListFragment> {

    private final long mClubId;
    private Observable<Club> mClubObservable;

    public TrainerListPresenter(long clubId) {
        mClubId = clubId;
        if (mClubId > 0){
            // cache() replays what the first subscription received to all later subscribers.
            mClubObservable = ClubService.getInstance().getClubFromDb(mClubId).cache();
        }
    }

    public void loadData(){
        TrainerService.getInstance().getTrainers(mClubId).subscribe(new PresenterRxObserver<List<Trainer>>(){

            @Override
            public void onNext(List<Trainer> items) {
                runViewAction(()-> getView().onTrainersLoaded(items));
                // The club is requested after every trainer emission, so the header title is set
                // again on each reload.
                loadClub();
            }
        });
    }

    final void loadClub() {
        // It is null when the club id is zero or less, so no club is loaded.
        if (mClubObservable == null) {
            return;
        }
        mClubObservable.subscribe(new PresenterRxObserver<Club>(){
            @Override
            public void onNext(Club item) {
                runViewAction(()-> getView().onClubLoaded(item));
            }
        });
    }
}
