package com.elsanor.mobifitnessdemo.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Headless helper that hands a post to the Instagram app. Instagram takes no caption from other
 * apps, so the text and hashtags also go to the clipboard for pasting; an image is passed as the
 * shared media. Without the app its store page is opened.
 */
public class InstagramShareFragment extends Fragment {

    private static final String TAG = LogHelper.getTag(InstagramShareFragment.class);
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * Text and image may be null; null or empty hashtags are skipped.
     */
    public void startSharing(String text, Uri image, List<String> hashTags) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (!Utils.isAppInstalled(INSTAGRAM_PACKAGE)) {
            openStorePage();
            return;
        }

        String caption = buildCaption(text, hashTags);
        if (!caption.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(caption, caption));
            }
        }

        Intent intent;
        if (image != null) {
            intent = new Intent(Intent.ACTION_SEND)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, image)
                    .putExtra(Intent.EXTRA_TEXT, caption)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setPackage(INSTAGRAM_PACKAGE);
        } else {
            // Nothing to attach: the app is opened and the caption waits in the clipboard.
            intent = context.getPackageManager().getLaunchIntentForPackage(INSTAGRAM_PACKAGE);
        }
        if (intent == null) {
            openStorePage();
            return;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "Instagram cannot take the share", e);
            openStorePage();
        }
    }

    private static String buildCaption(String text, List<String> hashTags) {
        StringBuilder caption = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            caption.append(text);
        }
        if (hashTags != null) {
            for (String tag : hashTags) {
                if (TextUtils.isEmpty(tag) || Arrays.asList(caption.toString().split("\\s+")).contains(tag)) {
                    continue;
                }
                if (caption.length() > 0) {
                    caption.append(caption.charAt(caption.length() - 1) == '\n' ? "" : "\n");
                }
                caption.append(tag);
            }
        }
        return caption.toString();
    }

    private void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + INSTAGRAM_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + INSTAGRAM_PACKAGE)));
        }
    }
}
