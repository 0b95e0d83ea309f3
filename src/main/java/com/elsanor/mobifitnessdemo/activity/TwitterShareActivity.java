package com.elsanor.mobifitnessdemo.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Composes a tweet and hands it to the Twitter app, as Twitter's own composer does: a send intent
 * aimed at the Twitter app, with a local image attached, or the web "tweet" page when the app is
 * missing. The screen then reports the post through onPostSent.
 */
public class TwitterShareActivity extends BaseShareActivity<BaseSharePresenter<TwitterShareActivity>> {

    private static final String TAG = LogHelper.getTag(TwitterShareActivity.class);
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet?text=%s&url=%s";

    @Override
    protected BaseSharePresenter<TwitterShareActivity> createPresenter() {
        return new BaseSharePresenter<>();
    }

    @Override
    protected int getMaxMessageLength() {
        return 140;
    }

    @Override
    protected void sendMessage() {
        String message = getMessage();
        // The link is added only when the text does not carry it already.
        String url = getUrlExtra();
        if (!TextUtils.isEmpty(url) && message.contains(url)) {
            url = null;
        }
        Intent intent = createTwitterIntent(message, url);
        if (intent == null) {
            intent = createWebIntent(message, url);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no activity takes the tweet", e);
            return;
        }
        onPostSent();
    }

    /**
     * Null when no activity of the Twitter app takes the send intent.
     */
    private Intent createTwitterIntent(String message, String url) {
        String text = TextUtils.isEmpty(url) ? message : message + " " + url;
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text);
        // Only a local image can be streamed; a remote one would need downloading first.
        if (mImage != null && (ContentResolver.SCHEME_CONTENT.equals(mImage.getScheme())
                || ContentResolver.SCHEME_FILE.equals(mImage.getScheme()))) {
            intent.putExtra(Intent.EXTRA_STREAM, mImage)
                    .setType("image/jpeg")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }

        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : activities) {
            if (info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
                return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return null;
    }

    private Intent createWebIntent(String message, String url) {
        String tweetUrl = String.format(WEB_INTENT_URL, urlEncode(message), urlEncode(url));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
    }

    private static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
