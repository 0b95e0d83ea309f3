/*
 * Shows the customer's promo code and the points credited for the "friend" entry, and offers share
 * buttons for Facebook, VK, Twitter, SMS, email and Instagram. The promo code, promo image and
 * referral text come from the cached account settings and the franchise settings. Each share
 * builds its text with getShareMessageText, which fills in the promo-code placeholder. The points
 * frame stays hidden until the presenter reports data, and onResume asks again only while it is
 * hidden. Instagram sharing first needs storage write permission, then loads the promo image if
 * there is one, writes it to the temp image file, and only after that opens the Instagram share
 * fragment.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.GlideApp;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.fragment.InstagramShareFragment;
import com.elsanor.mobifitnessdemo.logic.ShareLogic;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetPointsActivity extends BaseMvpActivity<GetPointsPresenter>
        implements FacebookShareController.FacebookShareListener {

    @BindView(R.id.get_points_description)
    TextView mDescriptionTextView;
    @BindView(R.id.get_points_code)
    TextView mCodeTextView;
    @BindView(R.id.get_points_frame)
    View mFrameView;

    private InstagramShareFragment mInstagramShareFragment;
    /**
     * Created on the first Facebook share and null until then, which is why onActivityResult
     * checks it.
     */
    private FacebookShareController mFacebookShareController;

    @Override
    protected GetPointsPresenter createPresenter() {
        return new GetPointsPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the base class's four-argument onCreate with this layout, hence the suppressed
        // missing-super-call warning; the views must be bound once it returns, since mCodeTextView
        // is used next.
        super.onCreate(savedInstanceState, R.layout.activity_get_points, "none", false);


        AccountSettings accountSettings = AccountSettingsService.getInstance().getSettingsFromCache();
        // A missing customer sets null text, which leaves the code field empty.
        mCodeTextView.setText(accountSettings.getCustomer() == null ? null : accountSettings.getCustomer().getPromoCode());

        findViewById(R.id.fb_button).setOnClickListener(v -> shareToFacebook());
        findViewById(R.id.vk_button).setOnClickListener(v -> shareToVk());
        findViewById(R.id.tw_button).setOnClickListener(v -> shareToTwitter());
        findViewById(R.id.sms_button).setOnClickListener(v -> shareToSms());
        findViewById(R.id.email_button).setOnClickListener(v -> shareToEmail());
        findViewById(R.id.inst_button).setOnClickListener(v -> startSharingInstagram());

        mInstagramShareFragment = ViewUtils.findOrAddFragment(this, InstagramShareFragment.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finishes the activity unless the result count equals requestCode and every result is
        // granted; the only request here uses code 1 for one permission, so one granted result
        // restarts startSharingInstagram.
        if (grantResults.length != requestCode) {
            finish();
        } else {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            startSharingInstagram();
        }
    }

    /**
     * Without the permission, only the request is made and nothing is loaded or written. A grant
     * calls this method again.
     */
    private void startSharingInstagram() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        AccountSettings settingsFromCache = AccountSettingsService.getInstance().getSettingsFromCache();
        // Without a customer or image URL, writeImageToDisk gets null, writes nothing and
        // completes at once, so sharing starts without writing a new picture.
        String promoCodeImage = settingsFromCache.getCustomer() == null
                ? null
                : settingsFromCache.getCustomer().getPromoCodeImage();
        if(TextUtils.isEmpty(promoCodeImage)) {
            writeImageToDisk(null, this::shareToInstagram);
        } else {
            // Only a successful load continues; this SimpleTarget overrides no failure callback,
            // so a failed load starts no share.
            GlideApp.with(this)
                    .asBitmap()
                    .load(promoCodeImage)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                Transition<? super Bitmap> transition) {
                            LogHelper.i("-tag-", "onBitmapLoaded");
                            writeImageToDisk(resource, GetPointsActivity.this::shareToInstagram);
                        }
                    });
        }
    }

    /**
     * Writes the bitmap into the temp picture (FileUtils.getTempImageUri), which NewsDetailsActivity's
     * shares attach too. A null bitmap completes without writing. Completion, delivered on the main
     * thread, starts the share. An error is only logged, so nothing is shared.
     */
    static void writeImageToDisk(Bitmap bitmap, Runnable share) {
        Observable
                .<Void>create(subscriber -> {
                    if(bitmap == null) {
                        subscriber.onCompleted();
                    } else {
                        try (OutputStream out = MobiFitnessApplication.getInstance().getContentResolver()
                                .openOutputStream(FileUtils.getTempImageUri())) {
                            // JPEG at quality 70; a false return from compress is turned into an
                            // error, so share is not run.
                            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                            if (result) {
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new Exception("couldn't save bitmap to disk"));
                            }
                        } catch (IOException e) {
                            subscriber.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        share.run();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.printStackTrace(e);
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
    }

    @SuppressLint("StringFormatInvalid")
    private void shareToInstagram() {
        AccountSettings settingsFromCache = AccountSettingsService.getInstance().getSettingsFromCache();
        // Fills the franchise name into the promo URL template; the link goes in as a second
        // hashtag entry after the franchise's Instagram hashtag.
        String link = String.format(getString(R.string.share_promo_facebook_url_template), getString(R.string.franchise));
        List<String> hashTags = new ArrayList<>();
        hashTags.add(mFranchiseSettings.getFranchise().getInstagramHashtag());
        hashTags.add(link);
        // The temp image URI is passed only when the customer has a promo image, matching the file
        // written by startSharingInstagram.
        mInstagramShareFragment.startSharing(null,
                settingsFromCache.getCustomer() == null || settingsFromCache.getCustomer().getPromoCodeImage() == null
                        ? null
                        : FileUtils.getTempImageUri(),
                hashTags);
    }

    private void shareToTwitter() {
        AccountSettings settingsFromCache = AccountSettingsService.getInstance().getSettingsFromCache();
        // Twitter and VK shares pass the promo image URL itself rather than the temp file, or null
        // when there is no customer or image.
        ShareLogic.shareTwitter(this, TwitterShareActivity.getIntentExtras(
                getShareMessageText(),
                null,
                settingsFromCache.getCustomer() == null
                        || settingsFromCache.getCustomer().getPromoCodeImage() == null
                        ? null
                        : Uri.parse(settingsFromCache.getCustomer().getPromoCodeImage())));
    }

    private void shareToVk() {
        AccountSettings settingsFromCache = AccountSettingsService.getInstance().getSettingsFromCache();
        ShareLogic.shareVk(this, VkShareActivity.getIntentExtras(
                getShareMessageText(),
                null,
                settingsFromCache.getCustomer() == null
                        || settingsFromCache.getCustomer().getPromoCodeImage() == null
                        ? null
                        : Uri.parse(settingsFromCache.getCustomer().getPromoCodeImage())));
    }

    @SuppressLint("StringFormatInvalid")
    private void shareToFacebook() {
        if (mFacebookShareController == null) {
            // This activity is both the host and the success listener.
            mFacebookShareController = new FacebookShareController(this, this);
        }
        String link = String.format(getString(R.string.share_promo_facebook_url_template), getString(R.string.franchise));
        String message = getShareMessageText();
        String image = "";
        mFacebookShareController.showShareDialog(link, message, image, null);
    }

    private void shareToEmail() {
        // Uses the promo-code email title and the shared message text as the body.
        ShareLogic.shareEmail(this, getString(R.string.share_email_promo_code_title), getShareMessageText(), null);
    }

    private void shareToSms(){
        ShareLogic.shareSms(this, getShareMessageText());
    }

    /**
     * Builds the share text by replacing every "{{ customer.promoCode }}" in the franchise
     * referral text. With referral text "Code: {{ customer.promoCode }}" and promo code "FIT10",
     * the result is "Code: FIT10". Empty referral text gives an empty message, and a missing
     * customer or code removes the placeholder.
     */
    private String getShareMessageText() {
        String referralText = mFranchiseSettings.getFranchise().getReferralText();
        if (TextUtils.isEmpty(referralText)) {
            return "";
        }
        AccountSettings settingsFromCache = AccountSettingsService.getInstance().getSettingsFromCache();
        String promoCode = settingsFromCache.getCustomer() == null
                ? ""
                : settingsFromCache.getCustomer().getPromoCode();
        if (promoCode == null) {
            promoCode = "";
        }
        return referralText.replace("{{ customer.promoCode }}", promoCode);
    }

    @Override
    public void onFacebookShareSuccess() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible frame means the points were already shown, so returning to the screen does not
        // reload them.
        if (mFrameView.getVisibility() != View.VISIBLE) {
            getPresenter().loadData();
        }
    }

    public void onDataLoaded(int points) {
        // The count is passed as text into the description format, e.g. 150 becomes "150". Showing
        // the frame then stops later reloads in onResume.
        mDescriptionTextView.setText(getString(R.string.get_points_description, points + ""));
        mFrameView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code, but only once a Facebook share has created the
        // controller.
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }
        // RESULT_OK for a VK or Twitter share shows the success message; other results are only
        // forwarded to the Facebook controller.
        switch (requestCode) {
            case ShareLogic.REQUEST_SHARE_VK:
            case ShareLogic.REQUEST_SHARE_TWITTER:
                if (resultCode == RESULT_OK) {
                    Snackbar.with(this).message(R.string.shared_successfully_message).show();
                }
                break;
        }
    }
}
