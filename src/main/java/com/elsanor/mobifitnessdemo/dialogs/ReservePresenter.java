/*
 * Backs the reservation dialog in one of two modes, chosen by the factory methods: a group class
 * keyed by schedule item and activity, or a personal session keyed by trainer, service and time
 * slot. reserve() and getNomenclaturesForActivity() pick the service call from mType and pass the
 * outcome to the view. The payment flow depends on call order. setSelectedSku() must come first,
 * because both debitForSelectedSku() and purchaseDebt() dereference mSelectedSku. A debit that
 * reports a debt stores the sum in mDebtSize, and purchaseDebt() later pays that amount. Only the
 * selected SKU survives saveState()/restoreState().
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.os.Bundle;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.PersonalTrainingService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.DebitResult;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import org.joda.time.DateTime;

import java.util.List;

public class ReservePresenter extends BaseAppPresenter<ReserveDialogFragment> {

    private static final String TAG = "ReservePresenter";

    /**
     * An empty marker annotation applied to mType, which the constructors set to either
     * TYPE_PERSONAL or TYPE_GROUP.
     */
    public @interface ReserveType {
    }

    /**
     * Bundle key under which saveState() stores the selected Sku parcelable and restoreState()
     * reads it back.
     */
    private static final String STATE_SELECTED_SKU = "selected_sku";

    static final int TYPE_PERSONAL = 0;
    static final int TYPE_GROUP = 1;
    /**
     * The personal-only fields (trainer, service, slot) are null in group mode, and the group-only
     * fields (schedule item, activity) are null in personal mode; only the club id is set in both.
     */
    private final String mServiceId;
    private final String mTrainerId;
    private final DateTime mSlotDateTime;
    private final String mActivityId;
    private final String mScheduleItemId;
    private final long mClubId;
    /**
     * Null until setSelectedSku() or restoreState() runs; the debit and purchase calls fail on
     * null.
     */
    private Sku mSelectedSku;
    /**
     * Starts as the SKU price and is replaced by the sum to pay when a debit reports a debt;
     * purchaseDebt() charges exactly this value.
     */
    Float mDebtSize;
    /**
     * Copied from the latest DebitResult; after a successful purchase it decides whether to debit
     * again or report success.
     */
    boolean mIsPurchaseFromAccount;
    @ReserveType
    private final int mType;

    public static ReservePresenter reserveGroupTraining(String scheduleItemId, String activityId, long clubId) {
        return new ReservePresenter(scheduleItemId, activityId, clubId);
    }

    public static ReservePresenter reservePersonalTraining(String trainerId, String serviceId, DateTime slotDateTime, long clubId) {
        return new ReservePresenter(trainerId, serviceId, slotDateTime, clubId);
    }


    private ReservePresenter(String trainerId, String serviceId, DateTime slotDateTime, long clubId) {
        mType = TYPE_PERSONAL;
        mScheduleItemId = null;
        mActivityId = null;
        mClubId = clubId;
        mTrainerId = trainerId;
        mServiceId = serviceId;
        mSlotDateTime = slotDateTime;
    }

    private ReservePresenter(String scheduleItemId, String activityId, long clubId) {
        LogHelper.i(TAG, "onCreate ReservePresenter");
        mType = TYPE_GROUP;
        mScheduleItemId = scheduleItemId;
        mActivityId = activityId;
        mClubId = clubId;

        mTrainerId = null;
        mServiceId = null;
        mSlotDateTime = null;
    }

    /**
     * Group mode sends only the schedule item id, while personal mode sends the club id as a
     * string together with trainer, service and slot; a failure of either maps to
     * onReserveFailed().
     */
    public void reserve() {
        (mType == TYPE_GROUP
                ? ScheduleService.getInstance().createReserve(mScheduleItemId)
                : PersonalTrainingService.getInstance().createReserve(Long.toString(mClubId), mTrainerId, mServiceId, mSlotDateTime))
                .subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                runViewAction(() -> getView().onReserveResult(result));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                runViewAction(() -> getView().onReserveFailed());
            }
        });
    }


    /**
     * Both modes use the same call: group mode passes the activity id and personal mode passes the
     * service id in the same argument.
     */
    public void getNomenclaturesForActivity() {
        (mType == TYPE_GROUP
                ? PurchaseService.getInstance().getNomenclaturesForActivity(mClubId, mActivityId)
                : PurchaseService.getInstance().getNomenclaturesForActivity(mClubId, mServiceId))
                .subscribe(new PresenterRxObserver<List<Nomenclature>>() {
            @Override
            public void onNext(List<Nomenclature> value) {
                // Checks attachment directly, so the list is dropped when no view is attached.
                if (!isViewAttached()) return;
                getView().onNomenclaturesLoaded(value);
            }


            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A load failure is reported through onReserveFailed(), the same view callback as
                // a failed reservation.
                runViewAction(() -> getView().onReserveFailed());
            }
        });
    }


    /**
     * The public entry point always uses the plain debitSku path; the period path is reached only
     * from purchaseDebt().
     */
    public void debitForSelectedSku() {
        debitForSelectedSku(false);
    }

    final void debitForSelectedSku(boolean purchaseFromAccount) {
        LogHelper.i(TAG, "debitForSelectedSku " + purchaseFromAccount);
        (purchaseFromAccount
                ? PurchaseService.getInstance().debitSkuForPeriod(mSelectedSku.getId(), mClubId)
                : PurchaseService.getInstance().debitSku(mSelectedSku.getId(), mClubId))
                .subscribe(new PresenterRxObserver<DebitResult>() {
            @Override
            public void onNext(DebitResult debitResult) {
                super.onNext(debitResult);
                LogHelper.i(TAG, "debitForSelectedSku " + debitResult.toString());
                mIsPurchaseFromAccount = debitResult.isPurchaseFromAccount();
                // If the result is a debt, the sum to pay overwrites mDebtSize and the view is
                // asked to purchase; otherwise the debit is already complete.
                if (debitResult.isDebt()) {
                    mDebtSize = debitResult.getSumForPay();
                    runViewAction(() -> getView().onNeedPurchase());
                } else {
                    runViewAction(() -> getView().onDebitSuccess());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                runViewAction(() -> {
                    getView().onPurchaseDebtFailed();
                    getView().showSnackbar(R.string.purchase_snackbar_failure);
                });
            }
        });
    }

    public Float getDebtSize() {
        return mDebtSize;
    }

    /**
     * Pays mDebtSize for the selected SKU; the purchase-from-account flag from the last debit is
     * forwarded to the service.
     */
    public void purchaseDebt() {
        LogHelper.i(TAG, "purchaseDebt " + mDebtSize);
        PurchaseService.getInstance().purchaseSku(mClubId,mSelectedSku, mDebtSize, mIsPurchaseFromAccount)
                .subscribe(new PurchaseDetailsSubscriber(getView().getActivity(), new SimplePurchaseCallback() {
                    @Override
                    public void onPurchaseResult(@BaseAppPresenter.PurchaseResult int result, String purchaseId) {
                        // A result of 0 counts as success. A from-account purchase then repeats
                        // the debit through debitSkuForPeriod, while any other purchase ends with
                        // onDebitSuccess(); every non-zero code reports onPurchaseDebtFailed().
                        if (result == 0) {
                            if (mIsPurchaseFromAccount) {
                                debitForSelectedSku(true);
                            } else {
                                runViewAction(() -> getView().onDebitSuccess());
                            }
                        } else {
                            runViewAction(() -> getView().onPurchaseDebtFailed());
                        }
                        super.onPurchaseResult(result, purchaseId);
                    }
                }) {
                    @Override
                    public void onNext(PurchaseDetails purchaseDetails) {
                        // Before the subscriber handles the details, their sum is replaced by the
                        // debt times 100; for example, a debt of 12.5 becomes 1250.
                        purchaseDetails.setSum(mDebtSize*100);
                        LogHelper.i(TAG, "purchaseDetails " + purchaseDetails.toString());
                        super.onNext(purchaseDetails);
                    }
                });
    }

    public Sku getSelectedSku() {
        return mSelectedSku;
    }

    public void setSelectedSku(Sku selectedSku) {
        mSelectedSku = selectedSku;
        // The price becomes the initial debt size, so restoring state also resets any debt sum
        // from an earlier debit back to the price.
        mDebtSize = mSelectedSku.getPrice();
    }

    public boolean isPurchaseFromAccount() {
        return mIsPurchaseFromAccount;
    }

    //region state
    @Override
    public Bundle saveState() {
        Bundle bundle = super.saveState();
        bundle.putParcelable(STATE_SELECTED_SKU, mSelectedSku);
        return bundle;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        Sku sku = savedInstanceState.getParcelable(STATE_SELECTED_SKU);
        // A bundle without a SKU leaves both the selection and mDebtSize untouched.
        if (sku != null) setSelectedSku(sku);
    }
    //endregion
}
