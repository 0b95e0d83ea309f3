/*
 * Loads a service's visit history page by page and hands each result to VisitHistoryActivity.
 * loadData is the single entry point: it checks the loading state, marks it loading, then starts
 * either a first-page load or the page after those held in mData. Later pages extend mData in
 * place. Each load ends in the ready, failed or complete state, which the activity's footer and
 * row binding read back.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.VisitHistoryRecord;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.mvp.PageLoadable;
import com.elsanor.mobifitnessdemo.mvp.view.model.VisitHistoryDataModel;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

public class VisitHistoryPresenter extends BlockingPresenter<VisitHistoryActivity> implements PageLoadable
{
    // 0 - loading, 1 - ready, 2 - failed, 3 - complete
    @LoadingState
    private int mLoadingState = 1;
    private final String mServiceId;
    private final String mLoadingTimestamp;
    VisitHistoryDataModel mData;

    public VisitHistoryPresenter(final String serviceId)
    {
        mServiceId = serviceId;
        final long clubId = Prefs.getLong(R.string.pref_default_club_id);
        mLoadingTimestamp = ClubService.getInstance().getNowTimeStampForPagination(clubId);
    }

    @Override
    public void loadData(final boolean clean)
    {
        // Requests are dropped while one is running, and after completion unless they restart from
        // the first page.
        if (mLoadingState == 0 || (mLoadingState == 3 && !clean)) return;
        updateLoadingState(0);
        // A clean request, or one with nothing loaded yet, restarts from page 1; otherwise the
        // next page is appended.
        if (mData == null || clean) loadVisitHistory();
        else loadNextPage();
    }

    private void loadVisitHistory()
    {
        final VisitHistoryPresenter presenter = this;
        // The first page is requested with no anchor timestamp. Fewer records than a full page
        // marks the history complete: with a page size of 20, a result of 13 records means there
        // are no more pages.
        PurchaseService.getInstance().getVisitHistory(mServiceId, getLoadingFromTimestamp(true), 1, getPageSize())
                .map(formRecordList -> presenter.formInitialData(formRecordList, getPageSize() > formRecordList.size()))
                .subscribe(new PresenterRxObserver<VisitHistoryDataModel>()
                {
                    @Override
                    public void onNext(final VisitHistoryDataModel visitHistoryDataModel)
                    {
                        super.onNext(visitHistoryDataModel);
                        mData = visitHistoryDataModel;
                        runViewAction(() -> getView().onDataLoaded(mData));
                        updateLoadingState((mData.isComplete() ? 3 : 1));
                    }

                    @Override
                    public void onError(final Throwable throwable)
                    {
                        super.onError(throwable);
                        // When a model already exists, the failure can be retried (2). With
                        // nothing loaded, the state becomes complete (3), so only a clean load,
                        // such as the activity's error retry, can run again.
                        updateLoadingState((mData != null ? 2 : 3));
                    }
                });
    }

    private void loadNextPage()
    {
        // Later pages are anchored to the server time of the first loaded record and numbered one
        // past the pages held: with 2 pages loaded, page 3 is requested.
        PurchaseService.getInstance().getVisitHistory(mServiceId, getLoadingFromTimestamp(false), getNextPageIndex(), getPageSize())
                .subscribe(new PresenterRxObserver<List<VisitHistoryRecord>>()
                {
                    @Override
                    public void onNext(final List<VisitHistoryRecord> records)
                    {
                        super.onNext(records);
                        // With no model to extend, the view receives null, which it shows as an
                        // error, and paging stops.
                        if(mData == null)
                        {
                            runViewAction(() -> getView().onDataLoaded(mData));
                            updateLoadingState(3);
                        }
                        else
                        {
                            // Records are appended to the existing model object, so the activity's
                            // reference sees the new rows.
                            mData.appendHistory(records, getPageSize() > records.size());
                            runViewAction(() -> getView().onDataLoaded(mData));
                            updateLoadingState(!mData.isComplete() ? 1 : 3);
                        }
                    }

                    @Override
                    public void onError(final Throwable throwable)
                    {
                        super.onError(throwable);
                        updateLoadingState(2);
                    }
                });
    }

    @Override
    public String getLoadingFromTimestamp(final boolean clean)
    {
        return mData == null || clean ? null : mData.getFirstRecordServerTime();
    }

    @Override
    public int getNextPageIndex()
    {
        return mData != null ? 1 + mData.getPageCount() : 1;
    }

    @Override
    @LoadingState
    public int getLoadingState()
    {
        return mLoadingState;
    }

    @Override
    public void updateLoadingState(@LoadingState final int loadingState)
    {
        mLoadingState = loadingState;
        // Only the failed state is pushed to the view, so the footer redraws with its retry
        // control; the other states are read when rows bind.
        if (isViewAttached() && mLoadingState == 2)
        {
            getView().updateFooterState();
        }
    }

    @Override
    public long getPageSize()
    {
        return Config.DEFAULT_PAGE_SIZE;
    }

    private VisitHistoryDataModel formInitialData(final List<VisitHistoryRecord> records, final boolean isComplete)
    {
        return new VisitHistoryDataModel("", records, isComplete);
    }
}
