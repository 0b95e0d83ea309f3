/*
 * Runs the registration screen's network work and reports the results to RegistrationFormActivity.
 * register sends the card and customer through LoginService; only a true answer leads on to
 * updateSettings, which fetches the account settings again and then tells the view that
 * registration succeeded. The executing-request flag is raised at the start of register and
 * lowered only when the last step finishes or fails, so it covers both requests. loadData passes
 * account settings, read database-first, to onAccountSettingsLoaded.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class RegistrationFormPresenter extends BlockingPresenter<RegistrationFormActivity> {

    public void register(String card, Customer customer) {

        setExecutingRequest(true);

        LoginService.getInstance()
                .register(card, customer)
                .subscribe(new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        if (aBoolean) {
                            updateSettings();
                        }
                        else {
                            // A false answer lowers the flag without telling the view anything.
                            setExecutingRequest(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                    }
                });
    }

    public void updateSettings() {

        AccountSettingsService.getInstance()
                .getAccountSettings()
                .subscribe(new PresenterRxObserver<AccountSettings>() {
                    @Override
                    public void onNext(AccountSettings aBoolean) {
                        super.onNext(aBoolean);
                        setExecutingRequest(false);
                        // Success is reported only after the settings refresh; the refreshed
                        // settings themselves are not passed to the view.
                        runViewAction(() -> getView().onRegisterSuccess());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                    }
                });
    }

    public void loadData() {

        AccountSettingsService.getInstance()
                .getSettingsDbFirst()
                .subscribe(new PresenterRxObserver<AccountSettings>() {
                    @Override
                    public void onNext(AccountSettings aBoolean) {
                        super.onNext(aBoolean);
                        // Each delivery is passed on, null included; the activity keeps only the
                        // first non-null one and shows its error view for a null.
                        runViewAction(() -> getView().onAccountSettingsLoaded(aBoolean));
                    }
                });
    }

}
