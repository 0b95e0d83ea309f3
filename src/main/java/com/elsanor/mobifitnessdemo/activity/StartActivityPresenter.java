/*
 * Presenter for the home screen with no logic of its own; all behaviour comes from
 * BaseAppPresenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class StartActivityPresenter extends BaseAppPresenter<StartActivity> {
}
