/*
 * Loads the videos of the club stored as the default in Prefs and hands them to the fragment.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.VideoService;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

public class VideosPresenter extends BaseAppPresenter<VideosFragment> {

    public void loadVideos() {
        // The club id is read again on each call, so a change of default club takes effect on the
        // next load.
        final long defaultClubId = Prefs.getLong(R.string.pref_default_club_id);
        VideoService.getInstance().getVideos(defaultClubId)
                .subscribe(new SimpleRxSubscriber<List<Video>>() {
                    @Override
                    public void onNext(List<Video> videos) {
                        // Results that arrive after the view has detached are dropped.
                        if (isViewAttached()) {
                            getView().onVideosLoaded(videos);
                        }
                    }
                });
    }

}
