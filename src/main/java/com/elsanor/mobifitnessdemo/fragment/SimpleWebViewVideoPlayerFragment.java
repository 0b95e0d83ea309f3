/*
 * Plays a video page in a WebView inside a fragment. The URL travels in the fragment arguments.
 * Once the activity exists, the WebView is configured for JavaScript, wide viewport and zoom,
 * given a chrome client that drives the progress bar, and loaded. The chrome client handles
 * full-screen video by hiding the WebView and showing the supplied view in a black container added
 * to the WebView's parent. onBackPressed tells the host whether back was consumed.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;

public class SimpleWebViewVideoPlayerFragment extends BaseMvpFragment<VideoPlayerPresenter> implements MvpView {

    private static final String PARAM_URL = "PARAM_URL";

    @BindView(R.id.webView)
    WebView mWebView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private View mCustomView;
    private CustomWebChromeClient mWebChromeClient = null;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * The URL is kept in the arguments, which the framework restores if the fragment is recreated.
     */
    public static SimpleWebViewVideoPlayerFragment newInstance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString(PARAM_URL, url);

        SimpleWebViewVideoPlayerFragment fragment = new SimpleWebViewVideoPlayerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public VideoPlayerPresenter createPresenter() {
        return new VideoPlayerPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here makes mWebView and progressBar available before onActivityCreated
        // configures them.
        ButterKnife.bind(this, view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The second setWebChromeClient call below replaces this client. mWebChromeClient ends up
        // as the progress-reporting instance, which is the one back handling uses.
        mWebChromeClient = new CustomWebChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebChromeClient(mWebChromeClient = new CustomWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        // Zoom still works by pinch while the on-screen zoom buttons stay hidden.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.loadUrl(getUrl());
    }

    private String getUrl() {
        return getArguments().getString(PARAM_URL);
    }

    /**
     * Returns false when it handled back itself, first by leaving full screen and otherwise by
     * going back in the WebView history. True means the host should handle back.
     */
    public boolean onBackPressed() {

        if (mCustomView != null) {
            mWebChromeClient.onHideCustomView();
            return false;
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return true;
    }

    private class CustomWebChromeClient extends WebChromeClient {
        /**
         * Both the container and the full-screen view fill their parent.
         */
        FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Only one custom view is shown at a time. A second request is refused by signalling
            // it hidden at once.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mWebView.setVisibility(View.GONE);

            // The container is created on first use, added to the WebView's parent and reused for
            // later full-screen views.
            if (mCustomViewContainer == null) {
                mCustomViewContainer = new FrameLayout(getActivity());
                mCustomViewContainer.setLayoutParams(layoutParameters);
                mCustomViewContainer.setBackgroundResource(android.R.color.black);
                ((ViewGroup) mWebView.getParent()).addView(mCustomViewContainer);
            }

            view.setLayoutParams(layoutParameters);
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {

            // With nothing shown, the stored callback is not invoked.
            if (mCustomView == null) {
                return;
            }

            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            // Clearing mCustomView makes the next onBackPressed fall through to history
            // navigation.
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomViewCallback.onCustomViewHidden();

            mWebView.setVisibility(View.VISIBLE);
        }
    }

}
