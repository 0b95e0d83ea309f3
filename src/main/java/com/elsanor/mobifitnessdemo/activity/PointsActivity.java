/*
 * Shows the user's loyalty points balance and, when the franchise has statuses enabled, the
 * progress toward the next status. onCreate sets up a loading/main view switcher, hides the
 * referral button when the franchise has no referral program, and attaches the presenter. On each
 * resume the screen shows loading and asks the presenter for settings, which come back through
 * onAccountSettingsLoaded. That callback stores the settings for the status helpers and the
 * withdraw click, then picks the buttons and texts to show from the franchise's loyalty mode and
 * features. Clicks open related screens or ask the presenter to withdraw all points.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.LoyaltyMode;
import com.elsanor.mobifitnessdemo.api.models.settings.Status;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.PointsRingView;
import com.elsanor.mobifitnessdemo.views.StarsView;

public class PointsActivity extends BaseMvpActivity<PointsPresenter> {

    /**
     * Total number of stars passed to the stars view; the filled count comes from the current
     * status index.
     */
    private static final int START_COUNT = 5;

    @BindView(R.id.simpleUserName) TextView simpleUserName;

    @BindView(R.id.pointsRing) PointsRingView mPointsRing;
    @BindView(R.id.starsView) StarsView mStarsView;
    @BindView(R.id.totalPoints) TextView mTotalPoints;
    @BindView(R.id.totalPointsText) TextView mTotalPointsText;
    @BindView(R.id.currentPoints) TextView mCurrentPoints;
    @BindView(R.id.currentPointsText) TextView mCurrentPointsText;
    @BindView(R.id.loyaltySavingMode) TextView mLoyaltySavingModeText;
    @BindView(R.id.withdrawAllPointsText) TextView mWithdrawAllPointsText;
    @BindView(R.id.withdrawAllPointsButton) Button mWithdrawAllPointsButton;
    @BindView(R.id.exchangePointsButton) Button mExchangePointsButton;
    @BindView(R.id.getPointsButton) Button mGetPointsButton;
    @BindView(R.id.userName) TextView mUserName;
    @BindView(R.id.status) TextView mStatus;
    @BindView(R.id.pointsToNextStatus) TextView mPointsToNextStatus;
    @BindView(R.id.statusesFrame) View statusesFrame;

    private ViewStateSwitcher mViewStateSwitcher;
    private AccountSettings mAccountSettings;

    @Override
    protected PointsPresenter createPresenter() {
        return new PointsPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_points, "points", true);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.scrollView, true);
        if (!mFranchiseSettings.getFranchise().isReferralProgram()) mGetPointsButton.setVisibility(View.GONE);
        attachToPresenter();
    }

    @Override
    protected void loadDataOnResume() {
        // The loading state is shown on every resume, and the presenter's result switches back to
        // the main state.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSettings();
    }

    void onAccountSettingsLoaded(AccountSettings accountSettings) {
        // Stored first because updateStatusInfo, getTextForNextStatus, updateStarsView and the
        // withdraw click all read this field.
        mAccountSettings = accountSettings;
        mViewStateSwitcher.switchToMain(true);

        boolean withdrawModeEnabled = mFranchiseSettings.getFranchise().getLoyaltyMode() == LoyaltyMode.SAVING;
        boolean payModeEnabled = mFranchiseSettings.getFeatures().isPrizesEnabled();
        boolean statuses = mFranchiseSettings.getFeatures().isStatusesEnabled();

        // With statuses on, the ring, stars and status texts replace the plain user-name label,
        // and the label shows the name only when statuses are off.
        statusesFrame.setVisibility(statuses ? View.VISIBLE : View.GONE);
        simpleUserName.setVisibility(statuses ? View.GONE : View.VISIBLE);

        if (statuses) {
            updateStatusInfo();
        } else {
            simpleUserName.setText(mAccountSettings.getUserName());
        }


        mCurrentPoints.setText(String.valueOf(mAccountSettings.getBalance().getCredits()));
        mCurrentPointsText.setText(
                getResources().getQuantityString(
                        R.plurals.points_only_text,
                        mAccountSettings.getBalance().getCredits()
                )
        );

        // Exchange shows only when saving mode is off and prizes are on. It is enabled when the
        // balance is positive, or when the config allows the prizes screen with no points.
        mExchangePointsButton.setVisibility(withdrawModeEnabled || !payModeEnabled ? View.GONE : View.VISIBLE);
        mExchangePointsButton.setEnabled((mAccountSettings.getBalance().getCredits() > 0 || Config.isPrizesScreenAvailableWithNoPoints()));

        mLoyaltySavingModeText.setText(mFranchiseSettings.getFranchise().getLoyaltyText());
        mLoyaltySavingModeText.setVisibility(withdrawModeEnabled ? View.VISIBLE : View.GONE);
        // The withdraw text and button show only when neither saving mode nor prizes is on, so the
        // exchange button takes their place when prizes are enabled.
        mWithdrawAllPointsText.setVisibility(withdrawModeEnabled || payModeEnabled ? View.GONE : View.VISIBLE);
        mWithdrawAllPointsButton.setVisibility(withdrawModeEnabled || payModeEnabled ? View.GONE : View.VISIBLE);
    }

    private void updateStatusInfo() {
        float percent;
        Status next = mAccountSettings.getNextStatus(mFranchiseSettings);
        Status current = mAccountSettings.getCurrentStatus(mFranchiseSettings);
        if (next != null && current != null) {
            // Progress is measured within the current status band. For example, a current status
            // at 100 total credits, a next status at 300 and a balance total of 250 gives 150 /
            // 200 = 0.75.
            int currentCount = mAccountSettings.getBalance().getTotalCredits() - current.getTotalCredits();
            int nextCount = next.getTotalCredits() - current.getTotalCredits();
            // A band of zero width, or a missing current or next status, gives a full ring instead
            // of dividing by zero.
            percent = (nextCount != 0) ? (float) currentCount / nextCount : 1f;
        } else {
            percent = 1f;
        }

        mPointsRing.setPercent(percent);
        updateStarsView();
        mTotalPoints.setText(String.valueOf(mAccountSettings.getBalance().getTotalCredits()));
        mTotalPointsText.setText(getResources().getQuantityString(R.plurals.points_only_text, mAccountSettings.getBalance().getTotalCredits()));
        mUserName.setText(mAccountSettings.getUserName());
        mStatus.setText(mAccountSettings.getCurrentStatusText(mFranchiseSettings));
        mPointsToNextStatus.setText(getTextForNextStatus());
    }

    private SpannableStringBuilder getTextForNextStatus() {
        Status next = mAccountSettings.getNextStatus(mFranchiseSettings);
        // Returns null, which TextView shows as empty text, when there is no next status or its
        // threshold has already been reached.
        if (next == null) return null;

        int pointsToNext = next.getTotalCredits() - mAccountSettings.getBalance().getTotalCredits();

        if (pointsToNext <= 0) return null;
        String result = getString(R.string.points_to_next_status,
                getResources().getQuantityString(R.plurals.points, pointsToNext, pointsToNext),
                next.getTitle());

        SpannableStringBuilder spannableString = new SpannableStringBuilder(result);
        // The bold span covers the first place the status title appears in the formatted message.
        int nameIndex =  result.indexOf(next.getTitle());
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), nameIndex, nameIndex + next.getTitle().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private void updateStarsView() {
        // indexOf gives -1 when the current status is not in the franchise list, and Math.max
        // turns that into zero filled stars.
        int currentStatus = mFranchiseSettings.getStatuses().indexOf(mAccountSettings.getCurrentStatus(mFranchiseSettings));
        mStarsView.setCount(START_COUNT, Math.max(0, currentStatus));
    }

    @OnClick(R.id.getPointsButton)
    public void onGetPointsClicked() {
        startActivity(new Intent(this, GetPointsActivity.class));
    }

    @OnClick(R.id.pointsInfoButton)
    public void onPointsInfoClicked() {
        startActivity(new Intent(this, PointsHelpActivity.class));
    }

    @OnClick(R.id.exchangePointsButton)
    public void onExchangePointsClicked() {
        startActivity(new Intent(this, PrizesActivity.class));
    }

    @OnClick(R.id.withdrawAllPointsButton)
    public void onWithdrawAllPointsClicked() {
        // Withdrawing needs a name in the profile. Without one, a long toast asks for it and no
        // request is sent.
        if (TextUtils.isEmpty(mAccountSettings.getUserName())) {
            Toast.makeText(this, R.string.enter_your_name_in_profile, Toast.LENGTH_LONG).show();
        } else {
            getPresenter().withdrawAllPoints();
        }
    }

    @OnClick(R.id.historyButton)
    public void onHistoryClicked() {
        startActivity(new Intent(this, PointsHistoryActivity.class));
    }

}
