/*
 * Tracks whether a blocking request is running and mirrors that state onto the view's loading
 * dialog. The flag and message live in the presenter, so the dialog is shown again when a view
 * attaches and dismissed before it detaches. Its SimplePurchaseCallback clears the busy state
 * before the base handling runs.
 */
package com.elsanor.mobifitnessdemo.mvp;

import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;

public class BlockingPresenter<V extends BlockingView & MvpView> extends BaseAppPresenter<V> {

    protected boolean mIsExecutingRequest;
    private String mLoadingMessage;

    protected void setExecutingRequest(boolean executingRequest) {
        setExecutingRequest(executingRequest, null);
    }

    /**
     * State is stored even with no view attached, and onViewAttached shows the dialog later; the
     * one-argument overload resets the message to null.
     */
    protected void setExecutingRequest(boolean executingRequest, String loadingMessage) {
        mIsExecutingRequest = executingRequest;
        mLoadingMessage = loadingMessage;
        if (isViewAttached()) {
            if (mIsExecutingRequest) {
                getView().showLoadingDialog(mLoadingMessage);
            } else {
                getView().dismissLoadingDialog();
            }
        }
    }

    @Override
    protected void onViewAttached() {
        if (mIsExecutingRequest) {
            getView().showLoadingDialog(mLoadingMessage);
        }
    }

    @Override
    protected void onBeforeViewDetached() {
        // The flag stays true after dismissal, so a reattached view shows the dialog again.
        if (mIsExecutingRequest) {
            getView().dismissLoadingDialog();
        }
    }

    /**
     * Inner class that shadows the base callback, so setExecutingRequest acts on the enclosing
     * presenter.
     */
    public class SimplePurchaseCallback extends BaseAppPresenter.SimplePurchaseCallback {
        @Override public void onPurchaseResult(@PurchaseResult int resultCode, String payMoResponse) {
            // The loading dialog is dismissed first, then the success or failure reaction runs.
            setExecutingRequest(false);
            super.onPurchaseResult(resultCode, payMoResponse);
        }
    }
}
