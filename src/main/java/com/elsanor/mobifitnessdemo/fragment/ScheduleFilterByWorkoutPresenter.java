/*
 * Reads the club's main-schedule workouts from the local database through WorkoutService and hands
 * each emitted list to the fragment's onItemsLoaded, but only while a view is attached. Errors are
 * only logged and completion does nothing, so a failed load leaves the list as it was.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.WorkoutService;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.List;

import rx.Subscriber;

public class ScheduleFilterByWorkoutPresenter extends Presenter<ScheduleFilterByWorkoutFragment> {

    public void loadWorkouts(long clubId) {
        WorkoutService.getInstance().getWorkoutsForMainScheduleFromDb(clubId).subscribe(new Subscriber<List<Workout>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.printStackTrace(e);
            }

            @Override
            public void onNext(List<Workout> workouts) {
                // Lists that arrive after the fragment detached are dropped, so onItemsLoaded is
                // not called on a detached fragment.
                if (isViewAttached()) {
                    getView().onItemsLoaded(workouts);
                }
            }
        });
    }
}
