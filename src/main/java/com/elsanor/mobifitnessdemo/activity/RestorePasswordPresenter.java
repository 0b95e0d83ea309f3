/*
 * Sends the password reset for RestorePasswordActivity and marks the presenter as executing while
 * the request is in flight. The flag is cleared on both success and error, and success is passed
 * to the view through runViewAction.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class RestorePasswordPresenter extends BlockingPresenter<RestorePasswordActivity> {
    public void restorePassword(String phone) {
        setExecutingRequest(true);
        LoginService.getInstance().resetPassword(phone).subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onNext(Boolean registered) {
                // The emitted Boolean is never checked, so any value counts as success.
                setExecutingRequest(false);
                runViewAction(() -> {
                    getView().onRestoreSuccess();
                });
            }

            @Override
            public void onError(Throwable e) {
                // The base observer's error handling runs first, then the executing flag is
                // cleared.
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }
}
