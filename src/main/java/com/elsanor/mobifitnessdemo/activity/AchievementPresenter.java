/*
 * Presenter for AchievementActivity that adds nothing to BaseAppPresenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class AchievementPresenter extends BaseAppPresenter<AchievementActivity> {

}
