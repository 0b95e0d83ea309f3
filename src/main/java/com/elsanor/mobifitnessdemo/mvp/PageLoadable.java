package com.elsanor.mobifitnessdemo.mvp;

import android.support.annotation.IntDef;

/**
 * A presenter that loads its list page by page and keeps the state of the last page request.
 */
public interface PageLoadable {
    /**
     * 0 - loading, 1 - ready for the next page, 2 - the last page failed, 3 - every page loaded.
     */
    @IntDef({0, 1, 2, 3})
    @interface LoadingState {}

    /**
     * A clean load starts again from the first page.
     */
    void loadData(boolean clean);

    String getLoadingFromTimestamp(boolean clean);

    int getNextPageIndex();

    @LoadingState
    int getLoadingState();

    void updateLoadingState(@LoadingState int loadingState);

    long getPageSize();
}
