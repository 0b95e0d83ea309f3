/*
 * Fetches the points history list from PointsService and hands it to the attached
 * PointsHistoryActivity, or reports failure to it. Results that arrive after the view has detached
 * are dropped.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.database.PointsHistory;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class PointsHistoryPresenter extends BaseAppPresenter<PointsHistoryActivity> {
	public void loadData() {
		PointsService.getInstance().getHistory().subscribe(new SimpleRxSubscriber<List<PointsHistory>>() {

			@Override
			public void onNext(List<PointsHistory> pointsHistories) {
				if (isViewAttached()) {
					getView().onHistoryLoaded(pointsHistories);
				}
			}

			@Override
			public void onError(Throwable e) {
				// The base subscriber's error handling runs first; only then is the view notified.
				super.onError(e);

				if (isViewAttached()) {
					getView().onHistoryLoadFailure();
				}
			}
		});
	}
}
