/*
 * Presenter type for share screens that adds nothing to BlockingPresenter apart from limiting its
 * view type to BaseShareActivity.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class BaseSharePresenter<T extends BaseShareActivity>
        extends BlockingPresenter<T> {
}
