/*
 * Fetches one video by id from VideoService and hands it to ShareVideoActivity through
 * onDataLoaded.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.VideoService;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class ShareVideoPresenter extends BaseAppPresenter<ShareVideoActivity> {

    public void loadData(long videoId) {
        VideoService.getInstance()
                .getVideo(videoId)
                .subscribe(new SimpleRxSubscriber<Video>() {
                    @Override
                    public void onNext(Video video) {
                        runViewAction(() -> getView().onDataLoaded(video));
                    }
                });
    }
}
