/*
 * Connects WebViewActivity's webView and progressBar fields to the views with those ids. The root
 * view comes from the caller or from the window's decor view. unbind clears both fields and then
 * the base bindings, and it throws if the bindings were already cleared.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class WebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
    private WebViewActivity target;

    public WebViewActivity_ViewBinding(WebViewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        super(target, source);
        this.target = target;
        // Looks the view up by id and checks it is a WebView. The description string names the
        // field in the failure message if the view is missing.
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) {
            // Guards against a second unbind, because target is set to null right after this
            // check.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.webView = null;
        target.progressBar = null;

        super.unbind();
    }
}
