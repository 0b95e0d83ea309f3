/*
 * Loads the news list for the club id saved in preferences and hands each emitted list to the
 * attached news fragment.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.NewsService;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

public class NewsListPresenter extends Presenter<NewsListFragment> {

    public void loadNews() {
        long clubId = Prefs.getLong(R.string.pref_default_club_id);
        NewsService.getInstance().getNewsList(clubId).subscribe(new SimpleRxSubscriber<List<News>>() {

            @Override
            public void onNext(List<News> news) {
                // The request can finish after the fragment has detached, so the result is dropped
                // rather than sent to a missing view.
                if (isViewAttached()) {
                    getView().onNewsLoaded(news);
                }
            }
        });
    }

}
