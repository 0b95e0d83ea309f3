/*
 * Adds shared loyalty-points and purchase flows on top of the generic presenter. Points requests
 * come from PointsService observables and are subscribed only when the user is logged in; each
 * response is turned into snackbars inside runViewAction. Purchases run through
 * PurchaseDetailsSubscriber, which opens the payment dialog for the received details and turns the
 * dialog outcome or any error into a single PURCHASE_RESULT code for a PurchaseCallback.
 * SimplePurchaseCallback then maps that code to a view reaction.
 */
package com.elsanor.mobifitnessdemo.mvp;

import android.support.annotation.IntDef;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AddPointsResponse;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.api.services.RegularAppUsageService;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.dialogs.PaymoFragmentDialog;
import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;

import rx.Observable;
import rx.Observer;

public class BaseAppPresenter<V extends MvpView> extends Presenter<V> {
    /**
     * Result codes passed to PurchaseCallback, 0 to 5; the IntDef below limits annotated
     * parameters to exactly these values.
     */
    public static final int PURCHASE_RESULT_OK = 0;
    public static final int PURCHASE_RESULT_PAY_CANCEL = 1;
    public static final int PURCHASE_RESULT_PAY_ERROR = 2;
    public static final int PURCHASE_RESULT_HTTP_ERROR = 3;
    public static final int PURCHASE_RESULT_WRONG_ARGUMENTS = 4;
    public static final int PURCHASE_RESULT_FIO_REQUIRED = 5;

    @IntDef({PURCHASE_RESULT_OK, PURCHASE_RESULT_PAY_CANCEL, PURCHASE_RESULT_PAY_ERROR, PURCHASE_RESULT_HTTP_ERROR, PURCHASE_RESULT_WRONG_ARGUMENTS, PURCHASE_RESULT_FIO_REQUIRED})
    public @interface PurchaseResult {}

    private static final String TAG = LogHelper.getTag(BaseAppPresenter.class);

    public interface PurchaseCallback {
        public void onPurchaseResult(@PurchaseResult int resultCode, String payMoResponse);
    }

    /**
     * Non-static so it can reach getView; values and completion are ignored by default, while
     * errors are logged and forwarded to the view's onError through runViewAction.
     */
    public class PresenterRxObserver<T> implements Observer<T> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(final Throwable e) {
            LogHelper.printStackTrace(e);
            runViewAction(() -> getView().onError(e));
        }

        @Override
        public void onNext(T t) {
        }
    }

    /**
     * Static, so it keeps no presenter reference; it holds the activity and callback only until
     * the first result is delivered.
     */
    public static class PurchaseDetailsSubscriber extends SimpleRxSubscriber<PurchaseDetails> {
        private FragmentActivity activity;
        private PurchaseCallback callback;

        public PurchaseDetailsSubscriber(FragmentActivity activity, PurchaseCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        private class ResultCallbackDelegate implements PaymoFragmentDialog.ResultCallbackDelegate {
            @Override
            public void onSuccess() {
                executeCallback(PURCHASE_RESULT_OK, "");
            }

            @Override
            public void onFailure() {
                executeCallback(PURCHASE_RESULT_PAY_CANCEL, "");
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // An ApiException with FIO_NOT_SET becomes FIO_REQUIRED, and any other ApiException
            // becomes WRONG_ARGUMENTS, both with a null message; any other throwable, for example
            // an IOException, becomes HTTP_ERROR carrying its localized message.
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                executeCallback(
                        ApiErrorType.FIO_NOT_SET.equals(apiException.errorType) ? PURCHASE_RESULT_FIO_REQUIRED : PURCHASE_RESULT_WRONG_ARGUMENTS, null);
            } else {
                executeCallback(PURCHASE_RESULT_HTTP_ERROR, e.getLocalizedMessage());
            }
        }

        @Override
        public void onNext(PurchaseDetails purchaseDetails) {
            // On success the result arrives later through ResultCallbackDelegate; only a failure
            // to build the dialog is reported here, as PAY_ERROR.
            try {
                PurchaseService purchaseService = PurchaseService.getInstance();
                purchaseService.createPaymoDialog(purchaseDetails, activity, new ResultCallbackDelegate());
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
                executeCallback(PURCHASE_RESULT_PAY_ERROR, e.getLocalizedMessage());
            }
        }

        /**
         * Both fields are nulled after the first call, so a later call on the same subscriber
         * finds callback null and reports nothing, and the activity is no longer retained.
         */
        private void executeCallback(@PurchaseResult int resultCode, String payMoResponse) {
            if (callback != null) {
                callback.onPurchaseResult(resultCode, payMoResponse);
            }
            activity = null;
            callback = null;
        }
    }

    public void addPoints(String action) {
        addPoints(action, null);
    }

    /**
     * Returns silently when logged out; the one-argument overload passes a null referringCode.
     */
    public void addPoints(String action, String referringCode) {
        if (!Prefs.isLoggedIn()) {
            return;
        }
        PointsService.getInstance().addPoints(action, referringCode)
                .subscribe(new PresenterRxObserver<AddPointsResponse>() {
                    @Override
                    public void onNext(AddPointsResponse response) {
                        // The new-status snackbar is requested before the points snackbar.
                        runViewAction(() -> {
                            showSnackbarForNewStatusIfNeeded(response);
                            showSnackbarForPoints(response);
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void addPointsForRegularUsage() {
        final PointsService pointsService = PointsService.getInstance();
        // doOnNext resets the usage counter only when a response is emitted, and only if
        // addPointsForAchievement actually subscribes, which it does not when logged out.
        Observable<AddPointsResponse> observable =
                pointsService.addPoints("loyalty", null)
                        .doOnNext(addPointsResponse -> RegularAppUsageService.getInstance().resetCounter());
        addPointsForAchievement(observable);
    }

    public void addPointsForWeightAchievementIfNeeded() {
        // The flag is cleared in doOnCompleted, so it stays set after an error and the next call
        // sends the achievement again.
        if (!Prefs.getBoolean(R.string.pref_need_to_send_weight_achievement)) {
            return;
        }
        Observable<AddPointsResponse> observable = PointsService.getInstance().sendWeightAchievement()
                .doOnCompleted(() -> {
                    LogHelper.d(TAG, "weight achievement sent");
                    Prefs.putBoolean(R.string.pref_need_to_send_weight_achievement, false);
                });
        addPointsForAchievement(observable);
    }

    /**
     * The login check comes after the observable is built, so when logged out nothing is
     * subscribed and none of the attached side effects run.
     */
    private void addPointsForAchievement(Observable<AddPointsResponse> observable) {
        if (!Prefs.isLoggedIn()) {
            return;
        }
        observable.subscribe(new SimpleRxSubscriber<AddPointsResponse>() {
            @Override
            public void onNext(AddPointsResponse response) {
                runViewAction(() -> {
                    // The achievement snackbar appears only for non-empty text; status and points
                    // snackbars follow either way.
                    if (!TextUtils.isEmpty(response.achievementText)) {
                        Snackbar.with(getView().getActivity())
                                .title(getView().getActivity().getString(R.string.achievement_snackbar_title))
                                .message(response.achievementText)
                                .show();
                    }
                    showSnackbarForNewStatusIfNeeded(response);
                    showSnackbarForPoints(response);
                });
            }
        });
    }

    /**
     * Both helpers read getView().getActivity(), so they are called from inside runViewAction
     * blocks.
     */
    final void showSnackbarForPoints(AddPointsResponse response) {
        Utils.showSnackbarForPoints(getView().getActivity(), response.mAccountSettings, response.pointsAdded);
    }

    final void showSnackbarForNewStatusIfNeeded(AddPointsResponse response) {
        // The status snackbar is shown only when reachedNewStatus is true; otherwise nothing is
        // shown.
        if (response.reachedNewStatus) {
            Utils.showSnackbarForNewStatus(getView().getActivity(), response.mAccountSettings, response
                    .franchiseSettings);
        }
    }

    public void loadFranchiseSettings() {
        // Reads the cached settings synchronously and calls the view directly, not through
        // runViewAction.
        getView().onFranchiseSettingsLoaded(FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache());
    }

    /**
     * FIO_REQUIRED shows the missing-name snackbar, OK calls onReplenishBalanceSuccess, and the
     * four failure codes share one failure snackbar; payMoResponse is only logged.
     */
    public class SimplePurchaseCallback implements PurchaseCallback {
        @Override
        public void onPurchaseResult(@PurchaseResult int resultCode, String payMoResponse) {
            LogHelper.d(TAG, "on purchase result callback: " + resultCode + ", reason: " + payMoResponse);

            switch (resultCode) {
                case PURCHASE_RESULT_FIO_REQUIRED:
                    runViewAction(() -> getView().showSnackbar(R.string.purchase_snackbar_fio_missing));
                    break;
                case PURCHASE_RESULT_OK:
                    runViewAction(() -> getView().onReplenishBalanceSuccess());
                    break;
                case PURCHASE_RESULT_PAY_CANCEL:
                case PURCHASE_RESULT_PAY_ERROR:
                case PURCHASE_RESULT_HTTP_ERROR:
                case PURCHASE_RESULT_WRONG_ARGUMENTS:
                    runViewAction(() -> getView().showSnackbar(R.string.purchase_snackbar_failure));
                    break;
            }
        }
    }
}
