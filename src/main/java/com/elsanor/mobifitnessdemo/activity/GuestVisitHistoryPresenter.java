/*
 * Loads guest visit history page by page for one service and tracks the paging state that the
 * activity reads. A call to loadData either fetches the first page into a fresh model or appends
 * the next page to the existing one, and results reach the view through onDataLoaded.
 * mLoadingState becomes 0 while a request runs, 1 after a full page, 2 after an error and 3 after
 * a page shorter than the page size. Calls arriving in state 0, or in state 3 without
 * pull-to-refresh, are dropped.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.GuestVisit;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.mvp.PageLoadable;
import com.elsanor.mobifitnessdemo.mvp.view.model.GuestVisitDataModel;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

public class GuestVisitHistoryPresenter extends BlockingPresenter<GuestVisitHistoryActivity>
        implements PageLoadable {
    /**
     * Starts at 1 so the first loadData call is accepted.
     */
    @PageLoadable.LoadingState private int mLoadingState = 1;

    private boolean mIsLastPage;

    private final String mServiceId;
    private final String mLoadingTimestamp;

    GuestVisitDataModel mData;

    public GuestVisitHistoryPresenter(String serviceId) {
        mServiceId = serviceId;
        long clubId = Prefs.getLong(R.string.pref_default_club_id);
        mLoadingTimestamp = ClubService.getInstance().getNowTimeStampForPagination(clubId);
    }

    @Override
    public void loadData(boolean isPullToRefresh) {
        // After the last page a refresh is still accepted, so pull-to-refresh works on a complete
        // list, but further paging is not.
        if (mLoadingState == 0 || (mLoadingState == 3 && !isPullToRefresh))
            return;

        updateLoadingState(0);

        // With no data yet, even a non-refresh call fetches the first page.
        if (mData == null || isPullToRefresh) {
            loadData();
        } else {
            loadNextPage();
        }
    }

    /**
     * Requests page 1 with no start timestamp, since getLoadingFromTimestamp(true) is always null.
     * A page shorter than the page size marks the end: with a size of 20, 12 visits give state 3
     * and 20 visits give state 1. The result replaces mData entirely.
     */
    private void loadData() {
        PurchaseService.getInstance().getGuestVisitHistory(mServiceId, getLoadingFromTimestamp(true),
                1, getPageSize()).map(guestVisits ->
                formInitialData(guestVisits, getPageSize() > guestVisits.size())).subscribe(
                new PresenterRxObserver<GuestVisitDataModel>() {
                    @Override
                    public void onNext(GuestVisitDataModel guestVisitDataModel) {
                        super.onNext(guestVisitDataModel);
                        mData = guestVisitDataModel;
                        updateLoadingState(mIsLastPage ? 3 : 1);
                        runViewAction(() -> getView().onDataLoaded(mData));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        updateLoadingState(2);
                    }
                });
    }

    /**
     * Runs in the map step, so mIsLastPage is set before onNext reads it.
     */
    private GuestVisitDataModel formInitialData(List<GuestVisit> guestVisits, boolean isLastPage) {
        mIsLastPage = isLastPage;
        return new GuestVisitDataModel(guestVisits, isLastPage);
    }

    /**
     * Asks for the page after those already held, anchored to the first record's server time from
     * mData.
     */
    private void loadNextPage() {
        PurchaseService.getInstance().getGuestVisitHistory(mServiceId, getLoadingFromTimestamp(
                false), getNextPageIndex(), getPageSize()).subscribe(new PresenterRxObserver<List<GuestVisit>>() {
            @Override
            public void onNext(List<GuestVisit> guestVisits) {
                super.onNext(guestVisits);
                // Appends to the same model object the activity holds, so its mData sees the new
                // rows before onDataLoaded runs.
                mData.appendHistory(guestVisits, getPageSize() > guestVisits.size());
                updateLoadingState(getPageSize() > guestVisits.size() ? 3 : 1);
                runViewAction(() -> getView().onDataLoaded(mData));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                updateLoadingState(2);
            }
        });
    }

    @Override
    public String getLoadingFromTimestamp(boolean isPullToRefresh) {
        return mData != null && !isPullToRefresh ? mData.getFirstRecordServerTime() : null;
    }

    @Override
    public int getNextPageIndex() {
        // With 2 pages loaded the next request is page 3; with no data it is page 1.
        return mData != null ? mData.getPageCount() + 1 : 1;
    }

    @Override
    public int getLoadingState() {
        return mLoadingState;
    }

    @Override
    public void updateLoadingState(@LoadingState int loadingState) {
        mLoadingState = loadingState;
        // The state is stored even with no view attached; only a failure redraws the footer here,
        // while successful loads redraw through onDataLoaded.
        if (!isViewAttached()) return;

        if (mLoadingState == 2) getView().updateFooterState();
    }

    @Override
    public long getPageSize() {
        return Config.DEFAULT_PAGE_SIZE;
    }
}
