package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.elsanor.mobifitnessdemo.BuildConfig;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;

public class AboutActivity extends BaseMvpActivity<AboutPresenter> {
    @BindView(R.id.appVersion)
    TextView mAppVersion;
    @BindView(R.id.clubUrl)
    TextView mClubUrl;
    @BindView(R.id.copyright_frame)
    View mCopyrightFrame;

    /**
     * The base class's four-argument onCreate is called instead of the standard one, which is why
     * the missing-super lint check is suppressed. mAppVersion and mCopyrightFrame are read only
     * after it returns.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_about, "about_app", true);

        mAppVersion.setText(getString(R.string.app_version, BuildConfig.VERSION_NAME));

        if (Config.isMobifitnessCopyrightHidden()) {
            mCopyrightFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With an empty site URL, neither the link text nor the click listener is set, so the view
        // keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(mFranchiseSettings.getFranchise().getSiteUrl())) {
            Spanned link = Html.fromHtml("<u>" + mFranchiseSettings.getFranchise().getSiteUrl() + "</u>");
            mClubUrl.setText(link);
            mClubUrl.setOnClickListener(v -> openFranchiseSite());
        }
    }

    /**
     * Reads the URL again at click time rather than capturing it earlier. When no app can handle
     * the view intent, it shows a toast instead of letting ActivityNotFoundException escape.
     */
    private void openFranchiseSite() {
        String siteUrl = mFranchiseSettings.getFranchise().getSiteUrl();
        if (TextUtils.isEmpty(siteUrl)) {
            return;
        }
        try {
            Uri uri = Uri.parse(siteUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(AboutActivity.this, getString(R.string.webbrowser_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected AboutPresenter createPresenter() {
        return new AboutPresenter();
    }

    @OnClick(R.id.platformButton)
    public void onPlatformClick() {
        showPlatformSite();
    }

    // Holding the logo down starts the timer that opens the test panel
    @OnTouch(R.id.logoView)
    public boolean onLogoTouch(View v, MotionEvent event) {
        // Returning true for ACTION_DOWN makes Android keep delivering the later UP or CANCEL to
        // this view, so the timer can be stopped. Moves and any other actions are reported as not
        // consumed.
        boolean consumed = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getPresenter().startTimer();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                getPresenter().stopTimer();
                break;

            default:
                consumed = false;
        }
        return consumed;
    }

    public void showTestPanel() {
        vibrate();
        startActivity(new Intent(this, TestPanelActivity.class));
    }

    public void showPlatformSite() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://platform.example")));
    }

    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (v == null) {
            return;
        }
        // VibrationEffect exists only from API 26, so older devices use the long overload with the
        // same 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(200);
        }
    }
}
