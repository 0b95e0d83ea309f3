/*
 * Opens the Facebook SDK share dialog in feed mode for a link post, and reports a successful share
 * through a snackbar and an optional listener. The host activity must pass its results to
 * onActivityResult. Otherwise the CallbackManager never delivers the outcome to mShareCallback.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

public class FacebookShareController {
    private static final String TAG = LogHelper.getTag(FacebookShareController.class);
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    /**
     * On success it shows the snackbar and notifies mListener when one was given. Cancel and error
     * are only logged.
     */
    private FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Snackbar.with(mActivity).message(MobiFitnessApplication.getInstance().
                getString(R.string.shared_successfully_message)).show();
            if (mListener != null) {
                mListener.onFacebookShareSuccess();
            }
        }

        @Override
        public void onCancel() {
            LogHelper.d(TAG, "onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            LogHelper.d(TAG, String.format("onError: %s", error.toString()));
        }
    };

    public interface FacebookShareListener {
        void onFacebookShareSuccess();
    }

    private CallbackManager mCallbackManager;
    private final Activity mActivity;
    private FacebookShareListener mListener;

    public FacebookShareController(Activity activity, FacebookShareListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
        // One callback manager serves every dialog opened by this controller.
        mCallbackManager = CallbackManager.Factory.create();

    }


    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Hands the activity result to the SDK, which routes it to the callback registered in
        // showShareDialog.
        mCallbackManager.onActivityResult(requestCode, responseCode, data);
    }

    public void showShareDialog(String link, String description, String title, Uri imageUri) {
        // The quote joins title and description on two lines. With "Run" and "5 km" it becomes
        // "Run\n5 km". A null title with description "x" gives "\nx", and both null give "".
        String quote = title == null ? "" : title;
        if (description != null) {
            quote += '\n' + description;
        }
        ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder()
            .setContentTitle(title)
            .setContentDescription(description)
            .setQuote(quote)
            .setImageUrl(imageUri);
        // The content URL is set only when a link is given. The image URI is set as passed.
        if (link != null) {
            shareLinkContentBuilder.setContentUrl(Uri.parse(link));
        }
        ShareLinkContent content = shareLinkContentBuilder.build();

        ShareDialog shareDialog = new ShareDialog(mActivity);
        // A callback is registered on each new dialog against the shared manager, so each
        // showShareDialog call gets its own registration.
        shareDialog.registerCallback(mCallbackManager, mShareCallback);

        shareDialog.show(content, ShareDialog.Mode.FEED);
    }
}
