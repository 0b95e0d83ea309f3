/*
 * Presenter with no members of its own; all behaviour comes from BaseAppPresenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class FreezyPresenter extends BaseAppPresenter<ServiceKitActivity> {
}
