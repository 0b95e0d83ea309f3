/*
 * Presenter for a single schedule item screen: it loads the item, adds it to or removes it from
 * the user's schedule, cancels a reservation and refreshes notifications. Item and club ids are
 * fixed at construction, and every result reaches the view either through runViewAction or after
 * an isViewAttached check. Only cancelReserve shows blocking progress, which it switches on before
 * the request and off in both the success and the error path.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.api.services.PersonalTrainingService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import rx.Observable;

public class ScheduleItemPresenter extends BlockingPresenter<ScheduleItemActivity> {
    private String itemId;
    private long clubId;

    public ScheduleItemPresenter(String itemId, long clubId) {
        this.itemId = itemId;
        this.clubId = clubId;
    }

    /**
     * Sends the stored copy first and then the network copy, so onItemLoaded can run twice. A
     * database error is replaced by an empty stream so the network request still runs; concatWith
     * subscribes to the network only after the database stream completes, and only a network error
     * reaches onItemLoadingError.
     */
    public void loadItem() {
        ScheduleService.getInstance().getItemFromDb(itemId)
                .onErrorResumeNext(Observable.empty())
                .concatWith(ScheduleService.getInstance().getItem(itemId, clubId))
                .subscribe(new PresenterRxObserver<ScheduleItem>() {
                    @Override
                    public void onNext(ScheduleItem scheduleItem) {
                        runViewAction(() -> getView().onItemLoaded(scheduleItem));
                    }

                    @Override
                    public void onError(Throwable e) {
                        runViewAction(() -> getView().onItemLoadingError(e));
                    }
                });
    }

    /**
     * Hands the item to the schedule service and reports nothing back to the view.
     */
    public void saveItem(ScheduleItem scheduleItem) {
        ScheduleService.getInstance().saveItem(scheduleItem);
    }

    public void toggleUserSchedule(ScheduleItem scheduleItem) {
        // The current subscribed flag picks the action: true removes the item from the schedule,
        // false adds it.
        if (scheduleItem.isSubscribed()) {
            removeFromUserSchedule(scheduleItem);
        } else {
            addToUserSchedule(scheduleItem);
        }
    }

    private void addToUserSchedule(ScheduleItem scheduleItem) {
        ScheduleService.getInstance().addToUserSchedule(scheduleItem.getId())
                .subscribe(new SimpleRxSubscriber<ScheduleItem>() {
                    @Override
                    public void onNext(ScheduleItem updated) {
                        runViewAction(() -> {
                            getView().showSnackbar(R.string.workout_added_to_user_schedule_toast);
                            getView().onUpdatedUserSchedule(updated);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Base error handling runs first, then the view is told the update failed
                        // so it can restore its previous state.
                        super.onError(e);
                        runViewAction(() -> getView().onUserScheduleUpdateFailed());
                    }
                });
    }

    private void removeFromUserSchedule(ScheduleItem scheduleItem) {
        // Removal needs the subscription id as well as the item id, whereas adding needs only the
        // item id.
        ScheduleService.getInstance().removeFromUserSchedule(scheduleItem.getId(), scheduleItem.getSubscriptionId())
                .subscribe(new SimpleRxSubscriber<ScheduleItem>() {
                    @Override
                    public void onNext(ScheduleItem updated) {
                        runViewAction(() -> {
                            getView().showSnackbar(R.string.workout_removed_from_user_schedule_toast);
                            getView().onUpdatedUserSchedule(updated);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        runViewAction(() -> getView().onUserScheduleUpdateFailed());
                    }
                });
    }

    public void cancelReserve(ScheduleItem item) {
        // Progress is turned on before the request type is chosen, so even the invalid-type branch
        // shows it and then clears it in onError.
        setExecutingRequest(true, MobiFitnessApplication.getInstance().getString(R.string.canceling_reserve_message));

        Observable<Boolean> cancelReserveObservable;

        if (item.isPersonal()) {
            cancelReserveObservable = PersonalTrainingService.getInstance()
                    .cancelReservePersonalTraining(item.getId(), Long.toString(clubId));
        } else if (item.isGroup()) {
            cancelReserveObservable = ScheduleService.getInstance().cancelReserve(item);
        } else {
            // An item that is neither personal nor group goes straight to onError without any
            // request, which clears the progress.
            cancelReserveObservable = Observable.error(
                    new IllegalArgumentException("Schedule type must be personal or group"));
        }

        cancelReserveObservable.subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                // Progress is cleared before the attachment check, so it ends even when the view
                // has gone.
                setExecutingRequest(false);

                if (isViewAttached()) {
                    getView().onReserveCanceled();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }

    public void updateNotifications() {
        // Passes the application context and manages all notifications, not only the ones for this
        // item.
        NotificationService.Companion.getInstance().manageAllNotifications(MobiFitnessApplication.getInstance());
    }
}
