/*
 * Presenter with no members of its own; all of its behaviour comes from BaseAppPresenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class ScheduleFilterPresenter extends BaseAppPresenter<ScheduleFilterActivity> {

}
