/*
 * The trainer observable is built once in the constructor from the trainer and club ids.
 * loadTrainer subscribes to it, and each emitted trainer reaches the activity only while it is
 * attached.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import rx.Observable;

public class TrainerDetailsPresenter extends BaseAppPresenter<TrainerDetailsActivity> {

    private Observable<Trainer> mTrainerObservable;

    public TrainerDetailsPresenter(String trainerId, long clubId) {
        mTrainerObservable = TrainerService.getInstance().getTrainer(trainerId, clubId);
    }

    public void loadTrainer() {
        mTrainerObservable.subscribe(new SimpleRxSubscriber<Trainer>() {
            @Override
            public void onNext(Trainer trainer) {
                // A trainer that arrives after the view has detached is dropped.
                if (isViewAttached()) {
                    getView().onTrainerLoaded(trainer);
                }
            }
        });
    }
}
