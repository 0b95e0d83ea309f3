/*
 * Shows a web page in a WebView, with a progress bar, zoom and JavaScript turned on. The address,
 * and optionally a title, come from Intent extras set by the two factory methods. Without extras
 * the activity closes. Addresses ending in ".pdf" are opened through the Google Docs embedded
 * viewer. The WebChromeClient fills in the progress bar while a page loads. CustomWebViewClient
 * shows and resets the bar when a page starts and hides it when the page finishes.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewActivity extends BaseActivity {

    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_TITLE = "PARAM_TITLE";

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, WebViewActivity.class)
                .putExtra(PARAM_URL, url);
    }

    public static Intent createIntentWithTitle(Context context, String title, String url) {
        return new Intent(context, WebViewActivity.class)
                .putExtra(PARAM_URL, url)
                .putExtra(PARAM_TITLE, title);
    }

    @SuppressLint({"SetJavaScriptEnabled", "MissingSuperCall"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class inflates the layout and binds the views, so webView and progressBar are
        // set before they are configured below.
        super.onCreate(savedInstanceState, R.layout.activity_web_view, "none", false);

        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });

        // With no extras there is nothing to load, so the activity finishes. An extras bundle that
        // lacks PARAM_URL still reaches loadUrl, with null.
        if (hasExtras()) {
            webView.getSettings().setDisplayZoomControls(false);
            webView.loadUrl(getUrl());
        } else {
            finish();
        }
    }

    /**
     * Returns the PARAM_URL extra as is, or null if it is absent.
     */
    private String getUrl() {
        String url = getIntentExtras().getString(PARAM_URL);
        if (url == null) {
            return null;
        }

        // A PDF address is URL-encoded as UTF-8 and passed as the url parameter of the Google Docs
        // embedded viewer. A WebView cannot render PDF by itself.
        if (url.endsWith(".pdf")) {
            try {
                url = "http://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                url = null;
            }
        }
        return url;
    }

    @Override
    public String getActivityTitle() {
        // The PARAM_TITLE extra wins only when it is present. Otherwise the base class supplies
        // the title.
        return hasExtra(PARAM_TITLE) ? getIntentExtras().getString(PARAM_TITLE) : super.getActivityTitle();
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // Resets to 0 at every page start, including redirects, so the bar never shows stale
            // progress from the previous page.
            progressBar.setProgress(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
