/*
 * Binds the web view and progress bar of CustomPageActivity to its fields on construction and
 * clears them again in unbind, which can run only once.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;

public class CustomPageActivity_ViewBinding extends BaseActivity_ViewBinding {
    private CustomPageActivity target;

    public CustomPageActivity_ViewBinding(CustomPageActivity target) {
        // Without an explicit source view, the views are looked up in the activity window's decor
        // view.
        this(target, target.getWindow().getDecorView());
    }

    public CustomPageActivity_ViewBinding(CustomPageActivity target, View source) {
        super(target, source);

        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        CustomPageActivity target = this.target;
        // A second unbind throws, because target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.progressBar = null;

        super.unbind();
    }
}
