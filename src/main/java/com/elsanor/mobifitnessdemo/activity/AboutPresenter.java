/*
 * Runs a seven-second countdown for the long press on the About logo. If it completes while the
 * view is still attached, it asks AboutActivity to show the test panel on the main thread.
 * mSubscription holds the single pending countdown, and stopTimer cancels it.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.text.format.DateUtils;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AboutPresenter extends BaseAppPresenter<AboutActivity> {
    private final long PRESS_SHIFT = 7 * DateUtils.SECOND_IN_MILLIS;

    private Subscription mSubscription;

    public void startTimer() {
        final long startTime = System.currentTimeMillis();
        // Any earlier countdown is cancelled first, so repeated touch-downs restart the seven
        // seconds instead of stacking several test-panel openings.
        stopTimer();
        mSubscription = Observable.just(startTime)
                .observeOn(Schedulers.computation())
                .delay(PRESS_SHIFT, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (isViewAttached()) {
                        getView().showTestPanel();
                    }
                });
    }

    public void stopTimer() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }
}
