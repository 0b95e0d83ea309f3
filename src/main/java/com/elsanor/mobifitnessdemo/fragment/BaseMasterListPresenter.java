/*
 * A generic presenter type shared by both base list fragments.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.mvp.Presenter;

public class BaseMasterListPresenter<M> extends Presenter<BaseMasterListFragment<M>> {
}
