/*
 * A presenter for WelcomeActivity that adds nothing to BaseAppPresenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class WelcomePresenter extends BaseAppPresenter<WelcomeActivity> {
}
