/*
 * MVP activity whose only own behaviour is creating a new FreezyPresenter for itself.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;

public class FreezyActivity extends BaseMvpActivity<FreezyPresenter> implements MvpView{

    @Override
    protected FreezyPresenter createPresenter() {
        return new FreezyPresenter();
    }
}
