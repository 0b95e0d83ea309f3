/*
 * Runs the purchase flow for one SKU at one club through PurchaseService, updating the view
 * through runViewAction and a blocking progress state. purchaseSku first asks the view to confirm
 * a debit or debits straight away, depending on ClubService.isBalanceReplenishmentEnabled. A debit
 * that comes back as debt stores the sum to pay and moves to initPurchase, after the view confirms
 * when replenishment is on. A successful payment then triggers a second debit with skuWasPurchased
 * true. mDebtSize and mIsPurchaseFromAccount carry the debit result into the payment request.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.DebitResult;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

class SkuDetailsPresenter extends BlockingPresenter<SkuDetailsFragment> {

    private Sku mSku;
    private long mClubId;
    /**
     * Starts as the price rounded up, e.g. 12.30 becomes 13.0, and is replaced by the sum to pay
     * once a debit reports debt.
     */
    Float mDebtSize;
    /**
     * Set from the latest debit result and passed on to the payment request.
     */
    boolean mIsPurchaseFromAccount;

    SkuDetailsPresenter(Sku sku, long clubId) {
        mSku = sku;
        mClubId = clubId;
        mDebtSize = (float) Math.ceil(sku.getPrice());
    }

    void purchaseSku() {
        if (ClubService.isBalanceReplenishmentEnabled()) {
            // The amount shown is rounded up the same way as mDebtSize.
            runViewAction(() -> getView().askIfCanDebitForSku(
                    (float) Math.ceil(mSku.getPrice())));
        } else {
            debitForSelectedSku();
        }
    }

    void confirmDebitForSku() {
        debitForSelectedSku();
    }

    void confirmPurchaseDeptForSku() {
        initPurchase();
    }

    private void debitForSelectedSku() {
        debitForSelectedSku(false);
    }
    /**
     * false runs the first debit; true, used after a successful payment, calls debitSkuForPeriod
     * instead. A null sku returns before any progress is shown.
     */
    final void debitForSelectedSku(boolean skuWasPurchased) {
        if (mSku == null) {
            return;
        }

        // The text comes from the application rather than the view, so this step does not read
        // getView().
        setExecutingRequest(true, MobiFitnessApplication.getInstance().getString(R.string.message_please_wait));

        (skuWasPurchased ?
                PurchaseService.getInstance().debitSkuForPeriod(mSku.getId(), mClubId) :
                PurchaseService.getInstance().debitSku(mSku.getId(), mClubId))
                .subscribe(new PresenterRxObserver<DebitResult>() {
                    @Override
                    public void onNext(DebitResult result) {
                        super.onNext(result);
                        mIsPurchaseFromAccount = result.isPurchaseFromAccount();

                        if (result.isDebt()) {
                            mDebtSize = result.getSumForPay();
                            if (ClubService.isBalanceReplenishmentEnabled()) {
                                setExecutingRequest(false);
                                runViewAction(() -> getView().askIfCanPurchaseDeptForSku(mDebtSize));
                            } else {
                                // With replenishment off, payment starts at once while the
                                // progress state is still set; initPurchase sets it again.
                                initPurchase();
                            }

                            return;
                        }

                        setExecutingRequest(false);

                        runViewAction(() -> getView().onDebitSuccess());
                    }

                    @Override
                    public void onError(Throwable e) {
                        setExecutingRequest(false);
                        super.onError(e);
                    }
                });
    }

    final void initPurchase() {
        // Unlike the debit, this step calls getView() directly for the string and the activity
        // rather than going through runViewAction.
        setExecutingRequest(true, getView().getString(R.string.message_please_wait));

        // Captured so the callback lambda can start this presenter's follow-up debit.
        SkuDetailsPresenter instance = this;

        PurchaseService.getInstance().purchaseSku(mClubId, mSku, mDebtSize,
                mIsPurchaseFromAccount)
                .doOnNext(purchaseDetails1 -> setExecutingRequest(false))
                .subscribe(new PurchaseDetailsSubscriber(getView().getActivity(),
                        new SimplePurchaseCallback() {
                            @Override
                            public void onPurchaseResult(@PurchaseResult int purchaseErrorCode, String message) {
                                super.onPurchaseResult(purchaseErrorCode, message);
                                // 0 is the successful purchase result
                                if (purchaseErrorCode == 0) {
                                    // The repeated debit runs in period mode, and its non-debt
                                    // result ends in onDebitSuccess.
                                    runViewAction(() -> instance.debitForSelectedSku(true));
                                } else {
                                    runViewAction(() -> getView().onPurchaseDebtResult(false));
                                }
                            }
                        }) {
                    @Override
                    public void onNext(PurchaseDetails purchaseDetails) {
                        setExecutingRequest(false);

                        // The sum passed on is 100 times the debt, e.g. 13.0 becomes 1300.0.
                        purchaseDetails.setSum(100 * mDebtSize);

                        super.onNext(purchaseDetails);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);

                        // An FIO_NOT_SET error ends quietly with no failure toast; any other error
                        // reaches onPurchaseDebtResult(false).
                        if ((e instanceof ApiException) && ApiErrorType.FIO_NOT_SET.equals(((ApiException) e).errorType)) {
                            return;
                        }

                        getView().onPurchaseDebtResult(false);
                    }
                });
    }
}
