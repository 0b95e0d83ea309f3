/*
 * Runs an in-app purchase as a stage machine that debits the customer's order and, when the server
 * reports a debt, tops up the balance through a payment dialog. The route method picks the next
 * stage from the current one, the purpose and the debt flag, and setStage runs the handler for a
 * stage and then records it in mStage. Each handler reports to the stage listener, and a true
 * return value from that listener lets the client call goForward on its own; otherwise the caller
 * drives it on with goForward or resume. Server work runs on the io scheduler and its results come
 * back on the main thread, where they update the shared debt fields before moving on. Calling
 * cancel or finish drops the listeners and activity, after which setStage does nothing.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.RetryWithDelay;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.OrderItemJson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.DebitJson;
import com.elsanor.mobifitnessdemo.api.network.json.PurchaseRequest;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.DebitResult;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.dialogs.PaymoFragmentDialog;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Drives a purchase through its debit and replenish stages.
 */
public class PurchaseClient {

    /**
     * Bundle keys for values read from mParams; the caller must put the item id array and the club
     * id in the params before the debit or replenish stages run.
     */
    private static final String EXTRA_DEPOSIT_ID = "EXTRA_DEPOSIT_ID";

    private static final String EXTRA_SERVICE_ID = "EXTRA_SERVICE_ID";

    private static final String EXTRA_DEBIT_ITEM_ID_ARRAY = "EXTRA_DEBIT_ITEM_ID_ARRAY";

    private static final String EXTRA_CLUB_ID = "EXTRA_CLUB_ID";

    private FragmentActivity mActivity;

    private PurchaseListener mPurchaseListener;

    private PurchaseStageListener mStageListener;

    private final Purpose mPurpose;
    private final Bundle mParams;
    /**
     * Last stage passed to setStage, null until start is called; handlers run before it is
     * updated, so inside a handler it still holds the previous stage.
     */
    private Stage mStage = null;

    private final Float mTotalSum;

    /**
     * Customer and sku data for the top-up, built by createPurchaseRequest and sent with the
     * purchase details request in replenish.
     */
    private PurchaseRequest mReplenishRequest;

    /**
     * Amount due as reported by the debit call, rounded up to a whole number; it stays 0 until a
     * debit result arrives or when the server reports nothing to pay.
     */
    private Float mDebtSize;
    private DebitJson mDebitInfo;
    private boolean mHasDebt;

    private PurchaseClient(FragmentActivity fragmentActivity, Purpose purchaseType, Float totalSum, Bundle params) {
        mPurpose = purchaseType;
        mTotalSum = totalSum;
        mParams = params;
        mDebtSize = 0f;
        mActivity = fragmentActivity;
    }

    public void setStageListener(PurchaseStageListener stageListener) {
        mStageListener = stageListener;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        mPurchaseListener = purchaseListener;
    }

    /**
     * Returns the successor of a stage: null leads to INIT, the REPLENISH purpose skips the debit
     * stages, a debt after debiting leads to the replenish stages, and after a top-up any purpose
     * other than REPLENISH returns to MAKE_DEBIT. NONE and the two success stages map to NONE.
     */
    private Stage route(Stage stage) {
        if (stage == null)
            return Stage.INIT;
        else {
            switch (stage) {
                case INIT:
                    return Purpose.REPLENISH.equals(mPurpose) ? Stage.NEED_REPLENISH : Stage.NEED_DEBIT;
                case NEED_DEBIT:
                    return Stage.MAKE_DEBIT;
                case MAKE_DEBIT:
                    return Stage.AFTER_DEBIT;
                case AFTER_DEBIT:
                    return mHasDebt ? Stage.NEED_REPLENISH : Stage.DEBIT_SUCCESS;
                case NEED_REPLENISH:
                    return Stage.MAKE_REPLENISH;
                case MAKE_REPLENISH:
                    return Stage.AFTER_REPLENISH;
                case AFTER_REPLENISH:
                    return Purpose.REPLENISH.equals(mPurpose) ? Stage.REPLENISH_SUCCESS : Stage.MAKE_DEBIT;
                default:
                    return Stage.NONE;
            }
        }
    }

    /**
     * Without a stage listener, for example after releaseListeners, no handler runs and mStage is
     * left unchanged.
     */
    private void setStage(Stage stage) {
        if (mStageListener == null)
            return;

        switch (stage) {
            case INIT:
                initPurchase();
                break;
            case NEED_DEBIT:
                prepareToDebit();
                break;
            case MAKE_DEBIT:
                // mStage has not yet been set to MAKE_DEBIT here, so it still names the stage the
                // client came from: coming straight from NEED_DEBIT gives false, while coming back
                // after a top-up or resuming in MAKE_DEBIT gives true.
                debit(mStage != Stage.NEED_DEBIT);
                break;
            case AFTER_DEBIT:
                onDebitDone();
            case NEED_REPLENISH:
                prepareToReplenish();
                break;
            case MAKE_REPLENISH:
                replenish();
                break;
            case AFTER_REPLENISH:
                onReplenishFinished();
                break;
            case DEBIT_SUCCESS:
            case REPLENISH_SUCCESS:
                onPurchaseSuccess();
                break;
        }

        // Recorded only after the handler returns, so route and debit see the stage being left
        // rather than the one being entered.
        mStage = stage;
    }

    private void onReplenishFinished() {
    }

    private void initPurchase() {
        if (mStageListener != null && mStageListener.onPurchaseStart(mParams)) {
            goForward();
        }
    }

    private void onPurchaseSuccess() {
        if (mStageListener != null && mStageListener.onPurchaseFinish(mParams)) {
            finish();
        }
    }

    /**
     * Turns the item ids from the params into one order item each, so three ids give a DebitJson
     * with three entries; a missing array throws instead of sending an empty order.
     */
    private void prepareToDebit() {
        String[] items = mParams.getStringArray(EXTRA_DEBIT_ITEM_ID_ARRAY);
        if (items == null)
            throw new RuntimeException("Debit for items cannot be performed without ids in Parameters for pay or buy");

        OrderItemJson orderItems[] = new OrderItemJson[items.length];
        for (int orderItemIdx = 0; orderItemIdx < items.length; orderItemIdx++) {
            String itemId = items[orderItemIdx];
            // The DEPT purpose pays for the items, while DEBIT and REPLENISH buy them.
            OrderItemJson item = new OrderItemJson((mPurpose.equals(Purpose.DEPT) ? OrderItemJson.OrderType.PAY : OrderItemJson.OrderType.BUY), itemId);
            orderItems[orderItemIdx] = item;
        }

        mDebitInfo = new DebitJson(orderItems);

        if (mStageListener != null && mStageListener.onDebitPrepared(mParams)) {
            goForward();
        }
    }

    /**
     * Sends the debit for the default club, and the result arrives later on the main thread.
     * RetryWithDelay gets 5 rather than 0 as its first argument when serverCall is true, with 5000
     * as the second in both cases.
     */
    private void debit(boolean serverCall) {
        ServerApi
                .getInstance()
                .debit(mDebitInfo, Prefs.getLong(R.string.pref_default_club_id))
                .retryWhen(new RetryWithDelay(serverCall ? 5 : 0, 5000))
                .map(debitResultJsonServerResponse -> new DebitResult(debitResultJsonServerResponse.result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<DebitResult>() {
                    @Override
                    public void onNext(DebitResult result) {
                        LogHelper.i("PurchaseTesting", "Reserve. debit OnNext result = " + result.toString());
                        // Stores the debt flag and amount before goForward, because route and
                        // onDebitDone read them to choose between replenishing and finishing.
                        mHasDebt = result.isDebt();
                        // A null or zero sum becomes 0; any other sum is rounded up, so 12.3
                        // becomes 13.0.
                        mDebtSize = (result.getSumForPay() == null || result.getSumForPay().floatValue() == 0) ? 0 : Double.valueOf(Math.ceil(result.getSumForPay().floatValue())).floatValue();
                        goForward();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mStageListener != null) {
                            mStageListener.onDebitCancel(mParams);
                        }
                    }
                });
        // Runs as soon as the request is set up, before its result arrives.
        if (mStageListener != null) {
            mStageListener.onDebitStart(mParams);
        }
    }

    private void onDebitDone() {
        if (mStageListener != null && mStageListener.onDebitDone(mHasDebt, mDebtSize, mParams)) {
            goForward();
        }
    }

    private void prepareToReplenish() {
        mParams.getString(EXTRA_DEPOSIT_ID);
        if (mStageListener != null && mStageListener.onReplenishPrepared(mParams)) {
            goForward();
        }
    }

    /* after replenish success is called onReplenishFinished and after that is replenish done*/
    private void replenish() {
        // Club whose purchase api key signs the payment; getLong gives 0 when the key is absent
        // from the params.
        long clubId = mParams.getLong(EXTRA_CLUB_ID);

        ServerApi
                .getInstance()
                .getPurchaseDetails(clubId, "1", mReplenishRequest)
                .map(purchaseDetailsJSONObject -> new PurchaseDetails(purchaseDetailsJSONObject.result, mReplenishRequest, getClubApiKey(clubId)))
                .onErrorResumeNext(Observable::error)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<PurchaseDetails>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        onReplenishFailed();
                    }

                    @Override
                    public void onNext(PurchaseDetails purchaseDetails) {
                        try {
                            // The dialog takes the sum in cents, so a debt of 13.0 becomes 1300.
                            purchaseDetails.setSum(100 * mDebtSize); //setSum in cents
                            // Either dialog outcome leads back into the stage machine. A null
                            // mActivity, as after releaseListeners, makes this throw, and the
                            // catch below reports it as a failed top-up.
                            createPaymoDialog(purchaseDetails, mActivity, new PaymoFragmentDialog.ResultCallbackDelegate() {
                                @Override
                                public void onSuccess() {
                                    onReplenishDone();
                                }

                                @Override
                                public void onFailure() {
                                    onReplenishFailed();
                                }
                            });
                        } catch (Exception e) {
                            LogHelper.printStackTrace(e);

                            onReplenishFailed();
                        }
                    }
                });

        if (mStageListener != null) {
            mStageListener.onReplenishStart(mParams);
        }
    }

    /**
     * Marks AFTER_REPLENISH first so that goForward routes from it, to REPLENISH_SUCCESS or back
     * to MAKE_DEBIT.
     */
    private void onReplenishDone() {
        setStage(Stage.AFTER_REPLENISH);
        if (mStageListener != null && mStageListener.onReplenishDone(true)) {
            goForward();
        }
    }

    /**
     * Reports the failure and then runs the AFTER_DEBIT handler again, so the listener sees the
     * debt result once more.
     */
    private void onReplenishFailed() {
        if (mStageListener != null) {
            mStageListener.onReplenishDone(false);
        }

        setStage(Stage.AFTER_DEBIT);
    }


    /**
     * Public entry point that starts the machine from INIT; the stage listener should be set
     * first, since setStage does nothing without it.
     */
    public void start() {
        if (mPurchaseListener != null) {
            mPurchaseListener.onStart();
        }
        setStage(Stage.INIT);
    }

    /**
     * Runs the current stage's handler again, for example after the activity comes back, which
     * repeats a server call if it stopped in MAKE_DEBIT or MAKE_REPLENISH.
     */
    public void resume() {
        if (mPurchaseListener != null) {
            mPurchaseListener.onResume();
        }
        setStage(mStage);
    }


    /**
     * Moves to the stage that route gives for mStage, and is called both by the handlers and by
     * callers whose listener returned false.
     */
    public void goForward() {
        if (mPurchaseListener != null) {
            mPurchaseListener.onGoForward();
        }
        setStage(route(mStage));
    }

    /**
     * Tells the purchase listener before the stage listener, which is the opposite order to
     * finish; both end by dropping every listener.
     */
    public void cancel() {
        if (mPurchaseListener != null) {
            mPurchaseListener.onCancel();
        }
        if (mStageListener != null) {
            mStageListener.onPurchaseFinish(mParams);
        }
        releaseListeners();
    }

    public void finish() {
        if (mStageListener != null) {
            mStageListener.onPurchaseFinish(mParams);
        }
        if (mPurchaseListener != null) {
            mPurchaseListener.onFinish();
        }
        releaseListeners();
    }

    private void releaseListeners() {
        mStageListener = null;
        mPurchaseListener = null;
        mActivity = null;
    }

    public Float getTotalSum() {
        return mTotalSum;
    }

    /**
     * Returns the debt rounded up by the debit result, or 0 before a debit has answered.
     */
    public float getDeptSum() {
        return mDebtSize;
    }

    /**
     * Fills mReplenishRequest with the customer's name and contacts from the stored account
     * settings, plus prepare data for the deposit and sku. Any earlier request is replaced.
     */
    private void createPurchaseRequest(Sku sku, String depositId) {
        mReplenishRequest = new PurchaseRequest();

        AccountSettings accountSettings = AccountSettingsService.getInstance().getSettingsFromDbSync();

        mReplenishRequest.setFirstName(accountSettings.getCustomer().getFirstName());
        mReplenishRequest.setLastName(accountSettings.getCustomer().getLastName());
        mReplenishRequest.setMiddleName(accountSettings.getCustomer().getMiddleName());
        mReplenishRequest.setPhone(accountSettings.getCustomer().getPhone());
        mReplenishRequest.setEmail(accountSettings.getCustomer().getEmail());

        if (!TextUtils.isEmpty(accountSettings.getCustomer().getExternalClientID())) {
            mReplenishRequest.addPrepareData("external_clientId", accountSettings.getCustomer().getExternalClientID());
        }
        mReplenishRequest.addPrepareData("skuName", MobiFitnessApplication.getInstance().getString(R.string.replenish_prepare_name));
        mReplenishRequest.addPrepareData("deposit_id", depositId);
        //force debt size payment if debit
        mReplenishRequest.addPrepareData("skuSum", mDebtSize == 0f ? mTotalSum.intValue() + "" : mDebtSize.intValue() + "");
        // The external id goes along only for skus whose id is not "1".
        if (!"1".equals(sku.getId())) {
            mReplenishRequest.addPrepareData("externalId", sku.getExternalId());
        }
    }

    /**
     * Looks up the club's purchase api key, giving null when the club is not stored; when the key
     * is empty and logging is on, it logs the default club id and the stored clubs.
     */
    private String getClubApiKey(long clubId) {
        Club targetClub = DatabaseHelper.getInstance().getClubDao().queryForId(clubId);

        String apiKey = targetClub == null ? null : targetClub.getPurchaseApiKey();
        if (TextUtils.isEmpty(apiKey) && Config.LOGS_ENABLED) {
            LogHelper.e("ApiKey", "error on retrieving apiKey for club id " + clubId);
            LogHelper.e("ApiKey", "current default club id " + Prefs.getLong(R.string.pref_default_club_id));
            LogHelper.e("ApiKey", "In Db clubs: " + DatabaseHelper.getInstance().getClubDao().countOf());
            LogHelper.e("ApiKey", "In Db clubs exact: " + (DatabaseHelper.getInstance().getClubDao().countOf() > 0 ? DatabaseHelper.getInstance().getClubDao().queryForAll().toString() : null));
            LogHelper.e("ApiKey", "have target? " + (DatabaseHelper.getInstance().getClubDao().idExists(clubId) ? "yes" : "no"));
            if (DatabaseHelper.getInstance().getClubDao().idExists(clubId)) {
                LogHelper.e("ApiKey", "target ApiKey " + DatabaseHelper.getInstance().getClubDao().queryForId(clubId).getPurchaseApiKey());
            }
        }
        return apiKey;
    }

    /**
     * Shows the payment dialog in the given activity, tagged with the dialog's class name, and
     * passes the delegate on so that its outcome reaches the caller.
     */
    public void createPaymoDialog(PurchaseDetails purchaseDetails, FragmentActivity activity, PaymoFragmentDialog.ResultCallbackDelegate delegate) throws Exception {
        PaymoFragmentDialog paymoDialog = PaymoFragmentDialog.newInstance(purchaseDetails, delegate);

        paymoDialog.show(activity.getSupportFragmentManager(), paymoDialog.getClass().getSimpleName());
    }

    public interface PurchaseListener {
        void onCancel();

        void onStart();

        void onResume();

        void onFinish();

        void onGoForward();
    }

    /**
     * Callbacks for each stage; for the methods that return a boolean, true lets the client move
     * on by itself and false leaves it waiting for goForward.
     */
    public interface PurchaseStageListener {
        boolean onPurchaseStart(Bundle params);

        boolean onPurhcaseCancel(Bundle params);

        boolean onPurchaseFinish(Bundle params);

        boolean onDebitPrepared(Bundle params);

        boolean onDebitDone(boolean hasDebt, Float debtSize, Bundle params);

        void onDebitCancel(Bundle params);

        void onDebitStart(Bundle params);

        boolean onReplenishPrepared(Bundle params);

        boolean onReplenishDone(boolean success);

        boolean onReplenishCancel(Bundle params);

        void onReplenishStart(Bundle params);
    }

    /**
     * DEPT orders items as payments rather than purchases; REPLENISH goes straight to the top-up
     * and finishes after it.
     */
    private enum Purpose {
        DEBIT, REPLENISH, DEPT
    }

    /**
     * The order of the values here has no effect; the next stage always comes from route.
     */
    private enum Stage {
        NONE,
        INIT,
        NEED_DEBIT, MAKE_DEBIT, AFTER_DEBIT,
        NEED_REPLENISH, MAKE_REPLENISH, AFTER_REPLENISH,
        REPLENISH_SUCCESS, DEBIT_SUCCESS,
    }

}
