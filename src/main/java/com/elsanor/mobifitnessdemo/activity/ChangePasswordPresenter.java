/*
 * Submits a password change through LoginService while holding the presenter's executing-request
 * flag, and notifies the view only when the service emits true and a view is still attached.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class ChangePasswordPresenter extends BlockingPresenter<ChangePasswordActivity> {

    public void changePassword(String oldPass, String newPass, String confirmPass) {
        setExecutingRequest(true);
        LoginService.getInstance().changePassword(oldPass, newPass, confirmPass).subscribe(new PresenterRxObserver<Boolean>() {
            @Override public void onNext(final Boolean result) {
                setExecutingRequest(false);
                // A false result just clears the flag and leaves the screen open; a detached view
                // also skips the callback.
                if (result && isViewAttached()) {
                    getView().onPasswordChangeSuccess();
                }
            }

            @Override public void onError(final Throwable e) {
                // Base error handling runs before the flag is cleared; the view gets no success
                // callback.
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }
}
