package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.WorkoutTypesGroup;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

/**
 * Loads the workout type groups the trainers of one club cover, for the trainer filter.
 */
public class TrainerFilterPresenter extends BaseAppPresenter<TrainerFilterActivity> {

    public void loadGroups(long clubId) {
        TrainerService.getInstance().getGroupedWorkoutTypesForClub(clubId)
                .subscribe(new PresenterRxObserver<List<WorkoutTypesGroup>>() {
                    @Override
                    public void onNext(List<WorkoutTypesGroup> groups) {
                        runViewAction(() -> getView().onGroupListLoaded(groups));
                    }
                });
    }
}
