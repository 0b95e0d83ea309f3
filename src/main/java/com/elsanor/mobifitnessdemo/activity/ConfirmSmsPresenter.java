/*
 * Confirms the SMS code entered by the user and then decides whether the view should show
 * registration or a confirmed result. sendCode starts the confirmation request. On success it
 * stores the result in authResultInfo and calls loadAccountSettings, whose success reads that
 * stored result to pick the view callback. A non-null authResultInfo acts as a lock: resendSms
 * returns early, and so does a sendCode made while no request is running. Only a failed settings
 * load clears it again.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.models.RecoveryInfo;
import com.elsanor.mobifitnessdemo.api.models.settings.ConfirmSmsInfo;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import rx.Subscription;

public class ConfirmSmsPresenter  extends BlockingPresenter<ConfirmSmsActivity> {


    /**
     * Latest confirmation request, kept so that a newer sendCode can cancel it; resendSms requests
     * are not stored here.
     */
    private Subscription confirmSmsResponseObservable;
    /**
     * Result of the last successful confirmation. It must be set before loadAccountSettings runs,
     * and it is reset to null only when the settings fail to load.
     */
    ConfirmSmsInfo authResultInfo;



    public void sendCode(int code) {
        // a request still running is dropped and replaced by the new one
        if(confirmSmsResponseObservable!=null&&!confirmSmsResponseObservable.isUnsubscribed())
        {
            confirmSmsResponseObservable.unsubscribe();
        }
        else if(authResultInfo!=null)return;
        confirmSmsResponseObservable = LoginService.getInstance().confirmSmsCode(code)
                .subscribe(new PresenterRxObserver<ConfirmSmsInfo>() {
                    @Override
                    public void onNext(ConfirmSmsInfo authInfo) {
                        authResultInfo = authInfo;
                        loadAccountSettings();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        runViewAction(() -> getView().onConfirmError());
                    }
                });
    }

    final void loadAccountSettings() {
        AccountSettingsService.getInstance().getAccountSettings()
                .subscribe(new PresenterRxObserver<AccountSettings>() {
                    @Override
                    public void onNext(AccountSettings accountSettings) {
                        super.onNext(accountSettings);
                        // Relies on authResultInfo having been set in sendCode. When registration
                        // is needed, the status and generated card are passed on; otherwise the
                        // result is reported as confirmed.
                        if (authResultInfo.isRegistrationNeeded()) {
                            runViewAction(() -> getView().onNeedRegistration( authResultInfo.isStatusActive(), authResultInfo.getGeneratedCard()));
                        } else {
                            runViewAction(() -> getView().onConfirmResult( true));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        authResultInfo = null;
                        super.onError(throwable);
                        runViewAction(() -> getView().onConfirmError());
                    }
                });
    }

    public void resendSms(String loginKey) {
        if(authResultInfo!=null)return;
        LoginService.getInstance().recoverAccountv6( loginKey)
                .subscribe(new PresenterRxObserver<RecoveryInfo>() {

                    @Override
                    public void onNext(RecoveryInfo recoveryInfo) {
                     runViewAction(() -> getView().onSmsSend());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        runViewAction(() -> getView().onGetSmsError());
                    }
                });
    }

}
