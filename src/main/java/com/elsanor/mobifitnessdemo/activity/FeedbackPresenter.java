/*
 * Drives the feedback screen: it hands loaded account settings to the view and sends a feedback
 * form. Sending fills the form from the account settings, uploads an attached image when a path is
 * set, then posts the form under the type "feedback". The executing-request flag is raised for the
 * whole run and lowered on completion or error.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.network.json.FeedbackFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

import java.io.File;

import rx.Observable;

public class FeedbackPresenter extends BlockingPresenter<FeedbackActivity> {

    public void loadSettings() {
        AccountSettingsService.getInstance()
                .getSettingsDbFirst()
                .subscribe(new PresenterRxObserver<AccountSettings>() {
                    @Override
                    public void onNext(AccountSettings accountSettings) {
                        // Each emitted settings object is forwarded, so the view is updated once
                        // per emission.
                        runViewAction(() -> getView().onAccountSettingsLoaded(accountSettings));
                    }
                });
    }

    public void sendForm(FeedbackFormJson formJson) {
        setExecutingRequest(true);
        AccountSettingsService.getInstance().getAccountSettings()
                .map(accountSettings -> {
                    // Mutates the caller's form object in place; the later steps and the final
                    // send all use that same object.
                    formJson.card = accountSettings.getCard();
                    formJson.name = accountSettings.getUserName();
                    formJson.clubId = accountSettings.getDefaultClubId();
                    return formJson;
                })
                .flatMap(this::uploadImage)
                .flatMap(f -> FormService.getInstance().sendForm("feedback", formJson, true))
                .subscribe(new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                    }

                    @Override
                    public void onCompleted() {
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onFormSent());
                    }

                });
    }

    private Observable<FeedbackFormJson> uploadImage(FeedbackFormJson formJson) {
        // A null or empty image path skips the upload and passes the form on unchanged.
        if (formJson.image == null || formJson.image.isEmpty()) {
            return Observable.just(formJson);
        }
        return Observable.just(formJson.image)
                .map(File::new)
                .flatMap(file -> FormService.getInstance().uploadImage(file))
                .map(image -> {
                    // Replaces the local file path with the value the upload emits, before the
                    // form is sent.
                    formJson.image = image;
                    return formJson;
                });
    }
}
