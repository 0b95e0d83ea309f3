/*
 * Presenter that fetches server notifications, passing true to getServerNotifications. The list
 * goes to the view only while it is attached.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class NotificationsPresenter extends BaseAppPresenter<NotificationsActivity> {

    public void loadData() {
        NotificationService.Companion.getInstance().getServerNotifications(true)
                .subscribe(new SimpleRxSubscriber<List<UserNotificationModel>>() {
                    @Override
                    public void onNext(List<UserNotificationModel> notifications) {
                        if (isViewAttached()) getView().onDataLoaded(notifications);
                    }
                });
    }
}
