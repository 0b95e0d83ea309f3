/*
 * Marks views that can show a titled loading dialog and dismiss it.
 */
package com.elsanor.mobifitnessdemo.mvp.view.core;

public interface BlockingView extends MvpView {
    void showLoadingDialog(String title);

    void dismissLoadingDialog();
}
