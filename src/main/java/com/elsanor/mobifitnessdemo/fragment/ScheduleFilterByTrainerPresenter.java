/*
 * Requests the active trainers for a club and passes each emitted list to the filter fragment
 * while it is attached. Failures are only logged.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.List;

import rx.Subscriber;

public class ScheduleFilterByTrainerPresenter
        extends Presenter<ScheduleFilterByTrainerFragment> {

    public void loadTrainers(long clubId) {
        TrainerService.getInstance().getAllActiveTrainersDbFirst(clubId)
                .subscribe(new Subscriber<List<Trainer>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The view is not told about errors, so its list stays as it was.
                        LogHelper.printStackTrace(e);
                    }

                    @Override
                    public void onNext(List<Trainer> trainers) {
                        // Lists that arrive after the fragment detaches are dropped.
                        if (isViewAttached()) {
                            getView().onTrainersLoaded(trainers);
                        }
                    }
                });
    }
}
