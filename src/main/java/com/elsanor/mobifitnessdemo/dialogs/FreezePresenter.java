/*
 * Runs the freeze request for one service through PurchaseService and reports the outcome to the
 * dialog through runViewAction. Any emitted value counts as success and an error counts as
 * failure.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class FreezePresenter extends BaseAppPresenter<FreezeDialogFragment> {
  private final String mServiceId;
  /**
   * Set when a request starts and never reset, so the dialog keeps showing its message frame for
   * the rest of this presenter's life.
   */
  private boolean mIsFreezing;

  FreezePresenter(String serviceId) {
    mServiceId = serviceId;
  }

  public void freeze(String count) {
    mIsFreezing = true;
    PurchaseService.getInstance().freezeServiceKit(mServiceId, count).subscribe(new PresenterRxObserver<Boolean>() {
      @Override
      public void onNext(Boolean aBoolean) {
        super.onNext(aBoolean);
        runViewAction(() -> getView().onFreezeFinished(true));
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        runViewAction(() -> getView().onFreezeFinished(false));
      }
    });
  }

  public boolean isFreezing() {
    return mIsFreezing;
  }
}
