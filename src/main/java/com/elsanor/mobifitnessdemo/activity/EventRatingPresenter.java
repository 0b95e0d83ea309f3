/*
 * Builds the rating list and hands it to EventRatingActivity. It sends a rating to
 * AccountSettingsService and marks skipped events as postponed. Calls to the view go through
 * runViewAction and getView.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.mvp.view.model.EventRatingDataModel;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;

public class EventRatingPresenter extends BlockingPresenter<EventRatingActivity> {
    private EventRatingDataModel mData;


    public void loadData() {
        // When the stub flag is set, only the nearest history event is offered. Otherwise every
        // history event awaiting a rating is offered.
        if (DatabaseUtils.getNeedToShowRatingStub()) {
            mData = new EventRatingDataModel(DatabaseUtils.getNearestHistoryEventForRatingStub());
        } else {
            mData = new EventRatingDataModel(AccountSettingsService.getInstance().getAllHistoryEventsForRating());
        }
        runViewAction(() -> getView().onDataLoaded(mData));
    }

    public void commitRate(String eventId, int rating, String comment) {
        // The executing flag is raised before subscribing and lowered in both onNext and onError,
        // so it does not stay set after a failure.
        setExecutingRequest(true);
        AccountSettingsService.getInstance()
            .rateEvent(eventId, rating, comment)
            .subscribe(new PresenterRxObserver<Boolean>() {
                @Override
                public void onNext(Boolean couponApplied) {
                    super.onNext(couponApplied);
                    setExecutingRequest(false);
                    // The activity advances to the next page only on success. On error it stays on
                    // the same page.
                    runViewAction(() -> getView().onCurrentRatingCommitSuccess());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    setExecutingRequest(false);
                }
            });
    }

    public void postponeEvent(String eventId) {
        AccountSettingsService.getInstance().setEventRatingPostponed(eventId);
    }
}
