/*
 * Presenter for LoyaltyIntroActivity that adds nothing to BaseAppPresenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class LoyaltyIntroPresenter extends BaseAppPresenter<LoyaltyIntroActivity> {
}
