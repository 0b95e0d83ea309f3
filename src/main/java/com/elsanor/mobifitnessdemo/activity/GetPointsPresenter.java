/*
 * Loads points info for the get-points screen and reports to the view the credits of the entry
 * whose code is "friend".
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class GetPointsPresenter extends BaseAppPresenter<GetPointsActivity> {

    public void loadData() {
        PointsService.getInstance()
                .getInfo()
                .subscribe(new PresenterRxObserver<List<PointsInfo>>() {
                    @Override
                    public void onNext(List<PointsInfo> pointsInfos) {
                        super.onNext(pointsInfos);
                        // Stays 0 when no entry has code "friend"; for entries [("bonus", 5),
                        // ("friend", 100)] the first "friend" match gives 100 and the loop stops.
                        int points = 0;
                        for (PointsInfo pointsInfo : pointsInfos) {
                            if (pointsInfo.getCode().equals("friend")) {
                                points = pointsInfo.getCredits();
                                break;
                            }
                        }
                        // The view may have detached while the request ran, so it is updated only
                        // if still attached.
                        if (isViewAttached()) {
                            getView().onDataLoaded(points);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
