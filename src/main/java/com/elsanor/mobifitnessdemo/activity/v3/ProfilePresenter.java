/*
 * Drives the profile screen by loading account settings, deposits, active services and debt
 * together, building one profile model, caching it and handing it to the view. It also runs logout
 * and balance top-up. loadData shows the cached model at once when there is one and then refreshes
 * it, while clearData drops the cache so the next load starts empty. View callbacks go through
 * runViewAction or check isViewAttached first, because the asynchronous results can arrive after
 * the view is gone.
 */
package com.elsanor.mobifitnessdemo.activity.v3;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.DebtService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.database.DebtInfo;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.mvp.view.model.ProfileDataModel;
import com.elsanor.mobifitnessdemo.settings.AccountDeposit;
import com.elsanor.mobifitnessdemo.settings.AccountDepositService;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

import rx.Observable;

public class ProfilePresenter extends BaseAppPresenter<ProfileActivity> {
    /**
     * Holds the last model built by loadData, so a reload can show it at once and an error can
     * fall back to it. It is null until the first success and again after clearData.
     */
    ProfileDataModel mData;

    public void clearData() {
        mData = null;
    }

    public void loadData() {
        if (mData != null)
            runViewAction(() -> getView().onDataLoaded(mData));

        // zip waits for one value from each of the four sources and combines them in
        // createDataModel. If any source fails, onError runs instead and no new model is built.
        Observable.zip(
                AccountSettingsService.getInstance().getAccountSettings(),
                AccountDepositService.getInstance().getAccountDeposits(),
                PurchaseService.getInstance().getAllServices(),
                DebtService.getInstance().getDebtSize(),
                this::createDataModel)
                .subscribe(new PresenterRxObserver<ProfileDataModel>() {
                    @Override
                    public void onNext(ProfileDataModel profileDataModel) {
                        super.onNext(profileDataModel);
                        mData = profileDataModel;
                        runViewAction(() -> getView().onDataLoaded(mData));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On error the view still gets onDataLoaded, with the previous model, or
                        // with null when nothing has loaded yet.
                        runViewAction(() -> getView().onDataLoaded(mData));
                    }
                });
    }

    private ProfileDataModel createDataModel(AccountSettings accountSettings,
                                             List<AccountDeposit> accountDeposits,
                                             List<ActiveService> services,
                                             DebtInfo debtInfo) {
        // The club title comes from the cached default club rather than from the zipped sources.
        return new ProfileDataModel.Builder()
                .setClubTitle(ClubService.getInstance().getDefaultClubFromCache().getTitle())
                .setUserName(accountSettings.getUserName())
                .setAccountDeposits(accountDeposits)
                .setIsBalanceReplenishmentEnabled(ClubService.isBalanceReplenishmentEnabled())
                .setActiveServices(services)
                .setDebtSize(debtInfo.getTotalDebt())
                .build();
    }

    public void logout() {
        // The dialog is dismissed in both onNext and onError, but only while the view is still
        // attached.
        getView().showLoadingDialog(getView().getActivity().getString(R.string.message_please_wait));
        LoginService.getInstance().logout().subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                if (!isViewAttached())
                    return;
                getView().dismissLoadingDialog();
                // A false result from logout is handled like an error and shows the retry
                // snackbar.
                if (aBoolean)
                    getView().onLogoutSuccess();
                else
                    onLogoutFailure();

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (!isViewAttached())
                    return;
                getView().dismissLoadingDialog();
                onLogoutFailure();
            }
        });
    }

    /**
     * Tops the account up by the sum, paid on the payment page, as the legacy profile does.
     */
    public void replenishBalance(float sum) {
        // Buys the replenish SKU for the default club id stored in prefs, passing the sum
        // unchanged.
        PurchaseService.getInstance().purchaseSku(Prefs.getLong(R.string.pref_default_club_id), Sku.getReplenishSku(), sum, true)
                .subscribe(new PurchaseDetailsSubscriber(getView().getActivity(), new SimplePurchaseCallback()) {
                    @Override
                    public void onNext(PurchaseDetails details) {
                        // Before the parent subscriber sees the details, the sum is set to the
                        // input times 100, so 150.5 becomes 15050.
                        details.setSum(sum * 100);
                        super.onNext(details);
                    }
                });
    }

    private void onLogoutFailure() {
        if (!isViewAttached())
            return;
        getView().showSnackbar(R.string.message_default_error_retry);
    }
}
