/*
 * Looks up the web view and progress bar of a SimpleWebViewVideoPlayerFragment by id with type
 * checks, and clears both fields on unbind.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the player's web view and its progress bar.
 */
public class SimpleWebViewVideoPlayerFragment_ViewBinding implements Unbinder {
  private SimpleWebViewVideoPlayerFragment target;

  public SimpleWebViewVideoPlayerFragment_ViewBinding(SimpleWebViewVideoPlayerFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SimpleWebViewVideoPlayerFragment target = this.target;
    // Only the first unbind clears the fields; later calls throw instead.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.progressBar = null;
  }
}
