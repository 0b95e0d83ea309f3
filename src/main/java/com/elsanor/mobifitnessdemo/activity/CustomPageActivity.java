/*
 * Shows a web page in a WebView, taking the address and an optional title from intent extras. The
 * page is loaded in loadDataOnResume rather than onCreate, so it is reloaded on every resume. The
 * activity finishes when there are no extras or the address is empty. Addresses ending in .pdf are
 * wrapped into an embedded document viewer address, while any other address gets customer and club
 * query parameters from cached account settings. The progress bar is shown and reset by the web
 * view client and filled in by the chrome client.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import okhttp3.HttpUrl;

public class CustomPageActivity extends BaseActivity {


    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_TITLE = "PARAM_TITLE";

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, CustomPageActivity.class)
                .putExtra(PARAM_URL, url);
    }

    /**
     * The title is read back by getActivityTitle; the plain createIntent leaves the base title in
     * place.
     */
    public static Intent createIntentWithTitle(Context context, String title, String url) {
        return new Intent(context, CustomPageActivity.class)
                .putExtra(PARAM_URL, url)
                .putExtra(PARAM_TITLE, title);
    }


    @BindView(R.id.webView)
    WebView webView;


    @BindView(R.id.progressBar)
    ProgressBar progressBar;


    @SuppressLint({"MissingSuperCall", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The web view is configured right after this call, so the bound views must already be set
        // by it.
        super.onCreate(savedInstanceState, R.layout.activity_web_view, "none", false);

        webView.setWebViewClient(new CustomWebViewClient());
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setAllowFileAccess(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public String getActivityTitle() {
        return hasExtra(PARAM_TITLE) ? getIntentExtras().getString(PARAM_TITLE) : super.getActivityTitle();
    }

    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();
        if (hasExtras()) {
            // Pinch zoom from the built-in zoom controls stays on; only the on-screen zoom buttons
            // are hidden.
            webView.getSettings().setDisplayZoomControls(false);
            String url = getIntentExtras().getString(PARAM_URL);
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                final String resultUrl;
                // The check is case-sensitive and matches only the very end of the string, so an
                // address like plan.PDF or plan.pdf?x=1 takes the parameter path.
                if (url.endsWith(".pdf")) {
                    resultUrl = makeUrlForPdf(url);
                } else {
                    resultUrl = makeUrlWithParameters(url);
                }
                webView.loadUrl(resultUrl);
            }
        } else
            finish();
    }

    private String makeUrlForPdf(String fileUrl) {
        // If the viewer address fails to parse, the PDF address is loaded directly.
        HttpUrl viewerUrl = HttpUrl.parse("http://drive.google.com/viewerng/viewer?embedded=true");
        if (viewerUrl == null) {
            return fileUrl;
        }
        // The file address is encoded as the url query parameter, placed after embedded=true.
        return viewerUrl.newBuilder()
                .addQueryParameter("url", fileUrl)
                .build()
                .toString();
    }

    /**
     * Appends to any existing query in a fixed order. phone and code_card are added only for a
     * logged-in user with a non-empty value, and clubId is added whenever a default club is set.
     * For example, for a logged-in user with a phone and club 5, an address with query a=1 gains
     * phone=<phone> and then clubId=5 after a=1.
     */
    private String makeUrlWithParameters(String url) {
        //check for auth phone
        AccountSettings settings = AccountSettingsService.getInstance().getSettingsFromCache();
        boolean isLoggedIn = Prefs.isLoggedIn();
        HttpUrl parsedUrl = HttpUrl.parse(url);
        // HttpUrl parses only http and https addresses, so anything else is loaded unchanged
        // without parameters.
        if (parsedUrl == null) {
            return url;
        }
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        if (isLoggedIn && !TextUtils.isEmpty(settings.getCustomer().getPhone())) {
            urlBuilder.addQueryParameter("phone", settings.getCustomer().getPhone());
        }
        if (isLoggedIn && !TextUtils.isEmpty(settings.getCustomer().getCard())) {
            urlBuilder.addQueryParameter("code_card", settings.getCustomer().getCard());
        }
        if (settings.getDefaultClubId() != null) {
            urlBuilder.addQueryParameter("clubId", settings.getDefaultClubId().toString());
        }
        return urlBuilder.build().toString();
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
