/*
 * Full-screen intro that shows the franchise's loyalty text with the toolbar hidden. Tapping next
 * opens StartActivity and closes this screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;

public class LoyaltyIntroActivity extends BaseMvpActivity<LoyaltyIntroPresenter> {

    @BindView(R.id.text)
    TextView textView;

    @Override
    protected LoyaltyIntroPresenter createPresenter() {
        return new LoyaltyIntroPresenter();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the base class's four-argument onCreate instead of onCreate(Bundle), which is why
        // the missing-super-call lint is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_loyalty_intro, "none", false);
        getToolbar().setVisibility(View.GONE);

        // Runs after the base onCreate has set up the layout, so the bound textView is used only
        // once it exists.
        textView.setText(mFranchiseSettings.getFranchise().getLoyaltyIntroText());
    }

    @Override
    protected boolean toolbarHasElevation() {
        // Both the elevation and the shadow view are turned off, matching the hidden toolbar.
        return false;
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    @OnClick(R.id.nextButton)
    public void onNextClick() {
        startActivity(new Intent(this, StartActivity.class));
        // Finishing removes the intro from the back stack, so Back from StartActivity does not
        // return here.
        finish();
    }
}
