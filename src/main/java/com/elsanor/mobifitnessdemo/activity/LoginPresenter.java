/*
 * Drives the login screen through three flows. It loads the club list from the local database,
 * asks the server to send an SMS code to a phone number, and logs in with credentials and then
 * fetches the account settings. Both server flows set the executing-request flag before
 * subscribing and clear it on success and on error alike. Each result reaches the activity through
 * runViewAction, so the view is looked up only when the action runs.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.models.RecoveryInfo;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import java.util.List;

public class LoginPresenter extends BlockingPresenter<LoginActivity> {

    /**
     * Sets no executing flag and overrides no onError, so a database failure gets only the default
     * handling in PresenterRxObserver.
     */
    public void loadData() {
        ClubService.getInstance()
                .getClubsFromDb()
                .subscribe(new PresenterRxObserver<List<Club>>() {
                    @Override
                    public void onNext(List<Club> clubs) {
                        runViewAction(() -> getView().onDataLoaded(clubs));
                    }
                });
    }

    public void getSmsCode(String phoneNumber) {
        // Raised before the call and lowered in both callbacks, so the flag cannot stay set after
        // a reply or a failure.
        setExecutingRequest(true);
        LoginService.getInstance()
                .recoverAccountv6(phoneNumber)
                .subscribe(new PresenterRxObserver<RecoveryInfo>() {
                    @Override
                    public void onNext(RecoveryInfo recoveryInfo) {
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onSmsSend());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                        // A failed SMS request gives the view the same onLoginFailed callback as a
                        // failed login.
                        runViewAction(() -> getView().onLoginFailed());
                    }
                });
    }

    public void login(String login, String password) {
        setExecutingRequest(true);
        LoginService.getInstance()
                .login(login, password)
                .flatMap(response -> AccountSettingsService.getInstance().getAccountSettings())
                .subscribe(new PresenterRxObserver<AccountSettings>() {
                    @Override
                    public void onNext(AccountSettings accountSettings) {
                        super.onNext(accountSettings);
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onLoginSuccess(false, null));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onLoginFailed());
                    }
                });
    }
}
