/*
 * Drives a debt payment screen. It loads debt data per deposit from DebtService, lets the user
 * mark records for payment within each deposit's balance, and sends the marked record ids for
 * payment. mData holds the current model and mIds the ids of the pending payment; both are shared
 * by the loading, toggling and paying paths. If the payment response reports money still owed, the
 * deposit set through setSelectedDepositId is topped up, and a successful purchase retries
 * payDebts with the same mIds. After a successful payment the model is dropped and reloaded.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.DebtService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.DebitResult;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.mvp.view.model.DebtManagementDataModel;
import com.elsanor.mobifitnessdemo.mvp.view.model.DebtManagementDataModel.DebtListItem;
import com.elsanor.mobifitnessdemo.mvp.view.model.DebtManagementDataModel.DebtListItemType;
import com.elsanor.mobifitnessdemo.mvp.view.model.DebtManagementDataModel.DepositDebtInfo;
import com.elsanor.mobifitnessdemo.mvp.view.model.DebtManagementDataModel.DebtRecord;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.HashSet;
import java.util.Set;

public class DebtManagementPresenter extends BlockingPresenter<DebtManagementActivity> {
    private static final String TAG = LogHelper.getTag(DebtManagementPresenter.class);
    DebtManagementDataModel mData;
    /**
     * Ids sent in the last payment request; kept after the request so the purchase callback can
     * resend the same set.
     */
    private Set<String> mIds = new HashSet<>();
    private String mSelectedDepositId;

    /**
     * Fetches fresh debt info; before the new model replaces mData, mutateData copies the paying
     * marks across so user selections survive a refresh.
     */
    public void loadData(){
        DebtService.getInstance().getDebtInfo()
                .map(DebtManagementDataModel::new)
                .doOnNext(debtManagementDataModel -> {
                    if(mData != null){
                        mutateData(mData, debtManagementDataModel);
                    }
                }).subscribe(new PresenterRxObserver<DebtManagementDataModel>() {
                    @Override
                    public void onNext(DebtManagementDataModel dataModel) {
                        super.onNext(dataModel);
                        // Ends the blocking state before the view is updated, whichever request
                        // started it.
                        setExecutingRequest(false);
                        mData = dataModel;
                        // Recomputes canPay and per-record payAllowed for the new model, including
                        // marks carried over from the old one.
                        updatePaymentAllowed();
                        runViewAction(() -> getView().onDataLoaded(mData));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                        // On failure the previous model, if any, is shown again so the screen is
                        // not left empty.
                        if(mData != null){
                            runViewAction(() -> getView().onDataLoaded(mData));
                        }
                    }
        });
    }

    /**
     * For each old record marked as paying, finds the new record with the same id and marks it
     * paying; old marks whose id is absent from the new data are dropped. Both lists are scanned
     * in full, so cost grows with old × new items.
     */
    private void mutateData(DebtManagementDataModel oldData, DebtManagementDataModel newData){
        DebtRecord newRecords;
        for (DebtListItem debtListItem : oldData.getItemList()) {
            if (!debtListItem.getType().equals(DebtListItemType.RECORD)) {
                continue;
            }
            DebtRecord oldRecord = (DebtRecord) debtListItem;
            if (!oldRecord.isPayingDebt()) {
                continue;
            }
            for (DebtListItem newItem : newData.getItemList()) {
                if (!newItem.getType().equals(DebtListItemType.RECORD)) {
                    continue;
                }
                newRecords = (DebtRecord) newItem;
                if (!oldRecord.getId().equals(newRecords.getId())) {
                    continue;
                }
                newRecords.setPayingDebt(true);
                break;
            }
        }
    }

    /**
     * Recalculates, per deposit, the sum of marked records and which unmarked records still fit in
     * the remaining balance. Example: balance 1000 with marked costs 300 and 400 gives payingSum
     * 700 and balance 300, so an unmarked record costing 300 is allowed and one costing 500 is
     * not. canPay stays true only while every deposit's balance covers its own payingSum.
     */
    final boolean updatePaymentAllowed(){
        if(mData == null){
            return false;
        }
        boolean result = false;
        boolean canPay = mData.isCanPay(); //old state
        mData.setCanPay(true); //try change state
        for (DepositDebtInfo depositDebtInfo : mData.getInfoList()) {
            int depositBalance = depositDebtInfo.getDeposit().getBalanceAsInt();
            //calculate common sum for paying debts in current account
            int payingSum = 0;
            for (DebtRecord record : depositDebtInfo.getDebtRecords()) {
                if (record.isPayingDebt()) {
                    payingSum += record.getCost();
                }
            }
            mData.setCanPay(mData.isCanPay() && depositBalance >= payingSum);
            // Compares the running canPay with the value it had before this call, not with the
            // previous deposit's result.
            boolean changed = !(mData.isCanPay() == canPay);
            int balance = depositBalance - payingSum; // cash for current records
            for (DebtRecord debtRecord : depositDebtInfo.getDebtRecords()) {
                // Already marked records stay allowed even when the remaining balance is below
                // their cost, so they can still be unmarked.
                boolean payAllowed = debtRecord.isPayingDebt() || balance >= debtRecord.getCost();
                changed = changed || payAllowed != debtRecord.isPayAllowed();
                debtRecord.setPayAllowed(payAllowed);
            }
            // result is reassigned on each deposit, so the returned flag reflects the last deposit
            // in the list; it stays false when there are none.
            result = changed || depositDebtInfo.getPayingDebtSummary() != payingSum;
            depositDebtInfo.setPayingDebtSummary(payingSum);
            mData.updatePayingSummary();
        }
        return result;
    }

    /**
     * Marks or unmarks one record of one deposit and returns true only when the record becomes
     * newly marked. An unknown account changes nothing, gives no view update and returns false.
     */
    public boolean toggleDebt(String accountId, String recordId){
        if(mData == null){
            return false;
        }
        boolean changed = false;
        boolean selected = false;
        boolean paying = false;
        for (DepositDebtInfo depositDebtInfo : mData.getInfoList()) {
            if(!depositDebtInfo.getDeposit().getId().equals(accountId)){
                continue;
            }
            for (DebtRecord debtRecord : depositDebtInfo.getDebtRecords()) {
                if(debtRecord.getId().equals(recordId)) {
                    if (!debtRecord.isPayingDebt()) {
                        // Example: balance 1000, current summary 700, cost 500 gives 1200, which
                        // exceeds 1000, so the view is told the shortfall of 200 and nothing
                        // changes.
                        if (debtRecord.getCost() + depositDebtInfo.getPayingDebtSummary() <= depositDebtInfo.getDeposit().getBalanceAsInt()) {
                            depositDebtInfo.setPayingDebtSummary(depositDebtInfo.getPayingDebtSummary() + debtRecord.getCost());
                            debtRecord.setPayingDebt(true);
                            paying = true;
                        } else {
                            runViewAction(() -> getView().onCantPayForDebt(debtRecord.getCost() + depositDebtInfo.getPayingDebtSummary() - depositDebtInfo.getDeposit().getBalanceAsInt()));
                            return false;
                        }
                    } else {
                        // Unmarking subtracts the cost, which keeps the summary equal to the sum
                        // of marked costs.
                        depositDebtInfo.setPayingDebtSummary(depositDebtInfo.getPayingDebtSummary() - debtRecord.getCost());
                        debtRecord.setPayingDebt(false);
                    }
                    mData.updatePayingSummary();
                    selected = true;
                    break;
                }
            }
            // Runs even if the record id was not found in this deposit, so payAllowed and canPay
            // are refreshed after any toggle on a known account.
            boolean paymentChanged = updatePaymentAllowed();
            if(selected || paymentChanged){
                changed = true;
            }
            break;
        }
        if(changed){
            runViewAction(() -> getView().onDataChanged(mData));
        }
        String message = "on toggle " + accountId + " debt " + recordId + " with result " + paying;
        LogHelper.i(TAG, message);
        return paying;
    }

    /**
     * Collects the ids of every marked record across all deposits into mIds; no request is made
     * when nothing is marked.
     */
    public void formAndPayDebts() {
        if(this.mData == null){
            return;
        }
        mIds.clear();
        DebtRecord debtRecord;
        for (DepositDebtInfo depositDebtInfo : mData.getInfoList()) {
            for (DebtRecord recordNext : depositDebtInfo.getDebtRecords()) {
                debtRecord = recordNext;
                if (debtRecord.isPayingDebt()) {
                    mIds.add(debtRecord.getId());
                }
            }
        }
        if(!mIds.isEmpty()) {
            payDebts();
        }
    }

    /**
     * Sends mIds with a blocking wait message. A result with isDebt set means the balance was
     * insufficient, so the wait is lifted and the deposit is topped up by getSumForPay.
     */
    private void payDebts() {
        setExecutingRequest(true, MobiFitnessApplication.getInstance().getString(R.string.debit_for_debts_wait_message));
        DebtService.getInstance().payForDebts(mIds).subscribe(new PresenterRxObserver<DebitResult>() {
            @Override
            public void onNext(DebitResult debitResult) {
                super.onNext(debitResult);
                if(debitResult.isDebt()) {
                    setExecutingRequest(false);
                    replenishBalance(debitResult.getSumForPay());
                } else {
                    // Nulling mData before loadData skips mutateData, so the paid records' marks
                    // are not carried into the reloaded model.
                    mData = null;
                    runViewAction(() -> getView().onPayDebtsSuccess());
                    loadData();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }

    public void setSelectedDepositId(String accountId){
        this.mSelectedDepositId = accountId;
    }

    /**
     * Tops up the selected deposit by sumForReplenish; without a selected deposit it does nothing.
     * A purchase result of 0 with ids still pending resends the payment, and any other result goes
     * to the default handling.
     */
    public void replenishBalance(float sumForReplenish) {
        if (this.mSelectedDepositId == null) {
            return;
        }
        setExecutingRequest(true, getView().getString(R.string.message_please_wait));
        PurchaseService.getInstance().purchaseDeposit(Prefs.getLong(R.string.pref_default_club_id), this.mSelectedDepositId, sumForReplenish)
                .subscribe(new BaseAppPresenter.PurchaseDetailsSubscriber(getView().getActivity(), new SimplePurchaseCallback() {

                    @Override
                    public void onPurchaseResult(@BaseAppPresenter.PurchaseResult int result, String error) {
                        if(result == 0 && !mIds.isEmpty()) {
                            payDebts();
                        } else {
                            super.onPurchaseResult(result, error);
                        }
                    }
                }) {
            @Override
            public void onNext(PurchaseDetails details) {
                // The sum is multiplied by 100 before the details are passed on, so 12.5 is stored
                // as 1250.
                details.setSum(sumForReplenish * 100.0f);
                setExecutingRequest(false);
                super.onNext(details);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }
        });

    }

    /**
     * Replaces any pending ids with this single record and pays it directly, bypassing the marks
     * and balance checks that toggleDebt applies.
     */
    public void payForDebt(String recordId) {
        this.mIds.clear();
        this.mIds.add(recordId);
        payDebts();
    }
}
