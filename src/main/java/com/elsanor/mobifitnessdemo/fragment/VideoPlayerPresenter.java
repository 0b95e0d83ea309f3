/*
 * Binds the web-view video player fragment to BaseAppPresenter, adding no behavior.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class VideoPlayerPresenter extends BaseAppPresenter<SimpleWebViewVideoPlayerFragment> {

}
