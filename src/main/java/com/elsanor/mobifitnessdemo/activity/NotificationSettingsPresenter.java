/*
 * Presenter for the notification settings screen. It loads account settings for the view and
 * forwards notification-type changes to NotificationService.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;

public class NotificationSettingsPresenter extends BaseAppPresenter<NotificationSettingsActivity> {

    public void loadSettings() {
        AccountSettingsService.getInstance().getAccountSettings()
                .subscribe(new SimpleRxSubscriber<AccountSettings>() {
                    @Override
                    public void onNext(AccountSettings accountSettings) {
                        // Results that arrive after the view detaches are dropped.
                        if (isViewAttached()) getView().onAccountSettingsLoaded(accountSettings);
                    }
                });
    }

    public void setNotificationType(NotificationType notificationType) {
        // The result is not used; the subscription only starts the call.
        NotificationService.Companion.getInstance().setNotificationType(notificationType)
                .subscribe(new SimpleRxSubscriber<>());
    }
}
