/*
 * Reads from the local database the workouts that belong to a club's main schedule and hands them
 * to RxJava subscribers. A lazily created shared instance wraps a blocking ORMLite query in an
 * Observable. The Observable runs the query on the io scheduler and emits on the Android main
 * thread. The query keeps workouts whose id appears among the workout ids of schedule items
 * flagged for the club's main list, sorted by title.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkoutService {
    private static WorkoutService sInstance;

    /**
     * Synchronized so that two threads calling this for the first time at once cannot create two
     * instances.
     */
    public static synchronized WorkoutService getInstance() {
        if (sInstance == null) {
            sInstance = new WorkoutService();
        }
        return sInstance;
    }

    /**
     * The query runs again for each subscription, and an SQLException reaches the subscriber's
     * onError instead of being thrown.
     */
    public Observable<List<Workout>> getWorkoutsForMainScheduleFromDb(long clubId) {
        return Observable.create(new Observable.OnSubscribe<List<Workout>>() {
            @Override
            public void call(Subscriber<? super List<Workout>> subscriber) {
                try {
                    subscriber.onNext(getWorkoutsForMainScheduleFromDbSync(clubId));
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private List<Workout> getWorkoutsForMainScheduleFromDbSync(long clubId) throws SQLException {
        final QueryBuilder<ScheduleItem, String> queryForSearchInList =
                DatabaseHelper.getInstance().getScheduleItemDao()
                        .queryBuilder().selectColumns("workout_id");
        queryForSearchInList.where()
                .eq("inMainList", true)
                .and()
                .eq("club_id", clubId);

        // IN only tests membership, so a workout named by several schedule items is returned once,
        // in ascending title order.
        return DatabaseHelper.getInstance().getWorkoutDao()
                .queryBuilder()
                .orderBy("title", true)
                .where()
                .in("id", queryForSearchInList)
                .query();
    }
}
