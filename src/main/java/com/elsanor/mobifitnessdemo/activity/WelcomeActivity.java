/*
 * Shows the franchise's welcome screen: an optional image, a message and one action button, all
 * taken from the franchise's welcome screen parameters, with the toolbar hidden. If there are no
 * parameters, the activity closes without a result. Pressing the button finishes the activity with
 * RESULT_OK.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.WelcomeScreenParams;
import com.elsanor.mobifitnessdemo.application.GlideApp;

public class WelcomeActivity extends BaseMvpActivity<WelcomePresenter> {

    @BindView(R.id.textView)
    TextView mMessageView;

    @BindView(R.id.actionButton)
    Button mActionButton;

    @BindView(R.id.imageView)
    ImageView mImageView;

    public static Intent createIntent(Context context) {
        return new Intent(context, WelcomeActivity.class);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_welcome, "welcome_screen", false);

        mToolbar.setVisibility(View.GONE);

        // Without welcome parameters there is nothing to show, so the activity closes at once and
        // sets no result.
        WelcomeScreenParams welcomeScreenParams = mFranchiseSettings.getFranchise().getWelcomeScreenParams();
        if (welcomeScreenParams == null) {
            finish();
            return;
        }

        // The image view is loaded with Glide only when an image URL is present. Otherwise it is
        // hidden, so the layout does not keep an empty slot.
        boolean hasImage = !TextUtils.isEmpty(welcomeScreenParams.getImageUrl());
        if (hasImage) {
            GlideApp.with(mImageView)
                    .load(welcomeScreenParams.getImageUrl())
                    .into(mImageView);
        }
        mImageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        mMessageView.setText(welcomeScreenParams.getText());
        mActionButton.setText(welcomeScreenParams.getButtonText());
    }

    @Override
    protected WelcomePresenter createPresenter() {
        return new WelcomePresenter();
    }

    @OnClick(R.id.actionButton)
    void actionButtonPressed() {
        // RESULT_OK tells the caller that the user pressed the button, not that they backed out.
        setResult(RESULT_OK);
        finish();
    }
}
