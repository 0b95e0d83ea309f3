/*
 * Fetches the points info list from PointsService and hands it to the attached PointsHelpActivity,
 * or tells the activity that loading failed. A result that arrives after the view has detached is
 * dropped.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class PointsHelpPresenter extends BaseAppPresenter<PointsHelpActivity> {
	public void loadData() {
		PointsService.getInstance().getInfo().subscribe(new SimpleRxSubscriber<List<PointsInfo>>() {

			@Override
			public void onNext(List<PointsInfo> pointsInfos) {
				if (isViewAttached()) {
					getView().onDataLoaded(pointsInfos);
				}
			}

			@Override
			public void onError(Throwable e) {
				// The base subscriber's error handling runs first; the view is notified only after
				// that.
				super.onError(e);

				if (isViewAttached()) {
					getView().onDataLoadFailure();
				}
			}
		});
	}
}
