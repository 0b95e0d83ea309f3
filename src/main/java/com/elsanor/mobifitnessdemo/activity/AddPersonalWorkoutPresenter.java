/*
 * Holds the club id and serves AddPersonalWorkoutActivity. loadTrainers reads trainers through
 * TrainerService, keeps only their names and hands them to the view. saveItem adds the workout to
 * the personal schedule through ScheduleService and tells the view when it is done. Both methods
 * reach the view only through runViewAction.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AddPersonalWorkoutPresenter extends BaseAppPresenter<AddPersonalWorkoutActivity> {
    private long clubId;

    public AddPersonalWorkoutPresenter(long clubId) {
        this.clubId = clubId;
    }

    public void loadTrainers() {
        TrainerService.getInstance()
                .getTrainersDbFirst(clubId)
                .map(items -> {
                    List<String> names = new ArrayList<>();
                    for (Trainer item : items) {
                        names.add(item.getName());
                    }
                    return names;
                })
                .subscribe(new PresenterRxObserver<List<String>>() {
                    @Override
                    public void onNext(List<String> result) {
                        // Each list that arrives replaces the autocomplete adapter on the view.
                        runViewAction(() -> getView().onTrainersLoaded(result));
                    }
                });
    }

    public void saveItem(String name, DateTime when, int repeatCount) {
        ScheduleService.getInstance()
                .addToPersonalSchedule(clubId, name, when, repeatCount)
                .subscribe(new PresenterRxObserver<Void>() {
                    @Override
                    public void onCompleted() {
                        runViewAction(() -> getView().onItemSaved());
                    }
                });
    }
}
