/*
 * Lets the user share one video through several channels and reports a finished share back to the
 * caller as an activity result. onCreate reads the video id, shows a loading state and asks
 * ShareVideoPresenter for the video; onDataLoaded stores the video and reveals the buttons. A
 * successful share can arrive from the fb controller callback, or from the VK and Twitter share
 * screens through onActivityResult. Either way it ends in onSuccess, which returns RESULT_OK with
 * a points code and a flag saying whether to give points.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.logic.ShareLogic;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

public class ShareVideoActivity extends BaseMvpActivity<ShareVideoPresenter>
        implements FacebookShareController.FacebookShareListener {

    /**
     * Intent extra key for the video id, stored and read as a long.
     */
    private static final String PARAM_VIDEO_ID = "PARAM_VIDEO_ID";
    /**
     * Result extra keys; RESULT_SHOULD_GIVE_POINTS is also read from the data returned by the VK
     * and Twitter share screens.
     */
    public static final String RESULT_POINTS_CODE = "RESULT_POINTS_CODE";
    public static final String RESULT_SHOULD_GIVE_POINTS = "RESULT_SHOULD_GIVE_POINTS";

    private ViewStateSwitcher stateSwitcher;
    private FacebookShareController mFacebookShareController;
    /**
     * Set only in onDataLoaded; every share handler reads its title and url.
     */
    private Video mVideo;

    public static Intent createIntent(Context context, long videoId) {
        return new Intent(context, ShareVideoActivity.class)
                .putExtra(PARAM_VIDEO_ID, videoId);
    }

    @Override
    protected ShareVideoPresenter createPresenter() {
        return new ShareVideoPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the base class's four-argument onCreate instead of onCreate(Bundle), which is why
        // the missing-super-call lint check is suppressed above.
        super.onCreate(savedInstanceState, R.layout.activity_share_video, "none", false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        initView();
        stateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        // The loading state is shown before the extras check, so a missing intent or missing
        // extras finishes the activity while it is still in the loading state.
        stateSwitcher.switchToLoading(false);
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
        } else {
            // Bundle.getLong returns 0 when the extras exist but lack this key.
            getPresenter().loadData(getIntent().getExtras().getLong(PARAM_VIDEO_ID));
        }
    }

    private void initView() {
        // hide instagram
        findViewById(R.id.inst_button).setVisibility(View.GONE);

        // With bonuses disabled, the description text switches to the no-points message.
        if (!mFranchiseSettings.getFeatures().isBonusesEnabled()) {
            ((TextView) findViewById(R.id.shareDescription)).setText(R.string.share_video_message_no_points);
        }
    }

    void onDataLoaded(Video video) {
        stateSwitcher.switchToMain(true);
        this.mVideo = video;
    }

    @OnClick(R.id.fb_button)
    public void onFacebookClick() {
        // The controller is created on the first tap and then reused; onActivityResult forwards
        // results to it only once it exists.
        if (mFacebookShareController == null) {
            mFacebookShareController = new FacebookShareController(this, this);
        }
        mFacebookShareController.showShareDialog(Utils.getFacebookVideoShareUrlString(this, mVideo.getUrl()),
                null, mVideo.getTitle(), null);
    }

    @OnClick(R.id.vk_button)
    public void onVkClick() {
        // The franchise's VK hashtag is used both inside the message and as the separate hashtag
        // argument.
        ShareLogic.shareVk(this, VkShareActivity.getIntentExtras(
                getMessage(mFranchiseSettings.getFranchise().getVkHashtag()),
                null, null, mVideo.getUrl(), mFranchiseSettings.getFranchise().getVkHashtag()));
    }

    @OnClick(R.id.tw_button)
    public void onTwitterClick() {
        ShareLogic.shareTwitter(this, TwitterShareActivity.getIntentExtras(
                getMessage(mFranchiseSettings.getFranchise().getTwitterHashtag()),
                null, null, mVideo.getUrl(), mFranchiseSettings.getFranchise().getTwitterHashtag()));
    }

    @OnClick(R.id.sms_button)
    public void onSmsClick() {
        ShareLogic.shareSms(this, getString(R.string.share_video_email_message_template, mVideo.getUrl()));
    }

    @OnClick(R.id.email_button)
    public void onEmailClick() {
        ShareLogic.shareEmail(this, mVideo.getTitle(),
                getString(R.string.share_video_email_message_template, mVideo.getUrl()),
                null);
    }

    private String getMessage(String hashtag) {
        // Puts the title on one line and the url plus hashtag on the next. With title "Run", url
        // "u" and a null hashtag, this builds "Run\nu " and trim turns it into "Run\nu".
        String msg = mVideo.getTitle() + "\n" + mVideo.getUrl() + " " + (hashtag == null ? "" : hashtag);
        return msg.trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded before the result-code check, so the controller also receives cancelled
        // results.
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }

        // Only RESULT_OK results from the share screens go on to produce a points result.
        if (resultCode != RESULT_OK) return;

        boolean shouldGivePoints;
        String pointsCode;
        switch (requestCode) {
            // VK and Twitter share requests
            case ShareLogic.REQUEST_SHARE_VK:
            case ShareLogic.REQUEST_SHARE_TWITTER:
                // The request code picks the points code: REQUEST_SHARE_VK gives "vk_video" and
                // REQUEST_SHARE_TWITTER gives "twitter_video".
                pointsCode = requestCode == ShareLogic.REQUEST_SHARE_VK
                        ? "vk_video" : "twitter_video";
                // The share screen that returned the data decides whether points are given; this
                // class only passes that flag on.
                shouldGivePoints = data.getExtras()
                        .getBoolean(RESULT_SHOULD_GIVE_POINTS);
                onSuccess(shouldGivePoints, pointsCode);
                break;
            default:
        }
    }

    @Override
    public void onFacebookShareSuccess() {
        // A share through the fb controller always asks for points.
        onSuccess(true, "facebook_video");
    }

    /**
     * Every successful share ends the activity with RESULT_OK, the points flag and that channel's
     * points code.
     */
    private void onSuccess(boolean shouldGivePoints, String pointsCode) {
        setResult(RESULT_OK,
                new Intent()
                        .putExtra(RESULT_SHOULD_GIVE_POINTS, shouldGivePoints)
                        .putExtra(RESULT_POINTS_CODE, pointsCode));
        finish();
    }

    /**
     * Finishes without calling setResult, so the caller receives the platform's default
     * RESULT_CANCELED.
     */
    @OnClick(R.id.notNowButton)
    void onNotNowClick() {
        finish();
    }

    @Override
    public String getActivityTitle() {
        return "";
    }
}
