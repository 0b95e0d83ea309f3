/*
 * Presenter for NewsListActivity that adds nothing to BaseAppPresenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class NewsActivityPresenter extends BaseAppPresenter<NewsListActivity> {
}
