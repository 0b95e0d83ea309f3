/*
 * Drives card action screens: it loads account settings into the view and submits a card action
 * form through FormService. Results reach the view only through runViewAction, not by calling the
 * view directly. sendForm holds the presenter's executing-request flag from just before the
 * request until it completes or fails.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.CardActionFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class CardActionPresenter<V extends BaseCardActionActivity> extends BlockingPresenter<V> {

    public void loadSettings() {
        // Only onNext is overridden, so a settings failure gets no view callback and is left to
        // SimpleRxSubscriber's default handling.
        AccountSettingsService.getInstance().getAccountSettings().cache().subscribe(new SimpleRxSubscriber<AccountSettings>() {
            @Override public void onNext(final AccountSettings settings) {
                runViewAction(() -> getView().onSettingsLoaded(settings));
            }
        });
    }

    public void sendForm(String formId, CardActionFormJson json) {
        // Set before subscribing so the busy state covers the whole request; onCompleted and
        // onError both reset it.
        setExecutingRequest(true);
        FormService.getInstance().sendForm(formId, json, true).subscribe(new SimpleRxSubscriber<Boolean>() {
            // The emitted Boolean is never inspected: onFormSent is triggered by completion alone.
            @Override public void onCompleted() {
                setExecutingRequest(false);
                runViewAction(() -> getView().onFormSent());
            }

            @Override public void onError(final Throwable e) {
                // The base error handling runs first; on failure the view gets no onFormSent, only
                // the flag reset.
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }
}
