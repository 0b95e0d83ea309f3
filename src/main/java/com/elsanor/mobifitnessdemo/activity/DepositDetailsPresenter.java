package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.DepositHistoryItem;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.mvp.PageLoadable;
import com.elsanor.mobifitnessdemo.mvp.view.model.DepositDetailsDataModel;
import com.elsanor.mobifitnessdemo.settings.AccountDepositService;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the operations of one account deposit in pages of 20; without history in the deposit
 * details (Config.showHistoryInDepositDetails) only the title and balance are shown.
 */
public class DepositDetailsPresenter extends BlockingPresenter<DepositDetailsActivity>
        implements PageLoadable {
    @PageLoadable.LoadingState private int mLoadingState = 1;

    private final String mDepositId;
    private final String mTitle;
    private final String mBalance;

    DepositDetailsDataModel mData;

    public DepositDetailsPresenter(String depositId, String title, String balance) {
        mDepositId = depositId;
        mTitle = title;
        mBalance = balance;
    }

    @Override
    public void loadData(boolean isPullToRefresh) {
        if (mLoadingState == 0 || (mLoadingState == 3 && !isPullToRefresh))
            return;

        if (!Config.showHistoryInDepositDetails()) {
            mData = new DepositDetailsDataModel(mTitle, mBalance, new ArrayList<>(), true);
            updateLoadingState(3);
            runViewAction(() -> getView().onDataLoaded(mData));
            return;
        }

        boolean isFirstPage = mData == null || isPullToRefresh;
        updateLoadingState(0);
        AccountDepositService.getInstance().getHistoryForDeposit(mDepositId,
                getLoadingFromTimestamp(isFirstPage), isFirstPage ? 1 : getNextPageIndex(), getPageSize())
                .subscribe(new PresenterRxObserver<List<DepositHistoryItem>>() {
                    @Override
                    public void onNext(List<DepositHistoryItem> items) {
                        boolean isLastPage = getPageSize() > items.size();
                        if (isFirstPage) {
                            mData = new DepositDetailsDataModel(mTitle, mBalance, items, isLastPage);
                        } else {
                            mData.appendHistory(items, isLastPage);
                        }
                        updateLoadingState(isLastPage ? 3 : 1);
                        runViewAction(() -> getView().onDataLoaded(mData));
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateLoadingState(2);
                        super.onError(e);
                    }
                });
    }

    @Override
    public String getLoadingFromTimestamp(boolean isPullToRefresh) {
        return mData != null && !isPullToRefresh ? mData.getFirstRecordServerTime() : null;
    }

    @Override
    public int getNextPageIndex() {
        return mData != null ? mData.getPageCount() + 1 : 1;
    }

    @Override
    public int getLoadingState() {
        return mLoadingState;
    }

    @Override
    public void updateLoadingState(@LoadingState int loadingState) {
        mLoadingState = loadingState;
        if (isViewAttached() && mLoadingState == 2) getView().updateFooterState();
    }

    @Override
    public long getPageSize() {
        return Config.DEFAULT_PAGE_SIZE;
    }
}
