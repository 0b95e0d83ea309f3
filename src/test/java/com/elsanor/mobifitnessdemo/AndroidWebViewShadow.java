package com.elsanor.mobifitnessdemo;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView as Android's: restoreState(null) restores nothing (the payment dialog calls
 * it on its first showing), where Robolectric's own shadow throws.
 */
@Implements(WebView.class)
public class AndroidWebViewShadow extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
