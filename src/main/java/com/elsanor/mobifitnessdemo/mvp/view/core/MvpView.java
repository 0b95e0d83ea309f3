/*
 * Base contract for views: the host activity, results for balance top-up and franchise settings,
 * error delivery, and snackbar messages by int id.
 */
package com.elsanor.mobifitnessdemo.mvp.view.core;

import android.app.Activity;

import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

public interface MvpView {

    Activity getActivity();

    void onReplenishBalanceSuccess();

    void onFranchiseSettingsLoaded(FranchiseSettings settings);

    void onError(Throwable error);

    void showSnackbar(int message);
}
