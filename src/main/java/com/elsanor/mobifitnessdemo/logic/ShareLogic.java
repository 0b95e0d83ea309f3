/*
 * Launches the app's contact and sharing actions: dialling, SMS, email, and posting to VK, Twitter
 * and Facebook. The shareNewsIn methods turn a News item and the franchise settings into text, a
 * link and an image URI, then call the matching low-level share method. A null news item falls
 * back to a minimal share. VK and Twitter open in-app activities for a result, Facebook goes
 * through a controller, and the other channels hand intents to other apps, showing a toast when no
 * app can handle them.
 */
package com.elsanor.mobifitnessdemo.logic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.FacebookShareController;
import com.elsanor.mobifitnessdemo.activity.TwitterShareActivity;
import com.elsanor.mobifitnessdemo.activity.VkShareActivity;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;

public abstract class ShareLogic extends BaseLogic {

    /**
     * Request codes passed to startActivityForResult, so the parent's onActivityResult can tell
     * which share screen has returned.
     */
    public static final int REQUEST_SHARE_VK = 50;
    public static final int REQUEST_SHARE_TWITTER = 51;

    public static void startPhoneCall(Context context, String phone) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.phone_caller_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareSms(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The bare sms: URI leaves the recipient to the messaging app, while the sms_body extra
        // pre-fills the text.
        intent.setData(Uri.parse("sms:"));
        intent.putExtra("sms_body", text);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.sms_sender_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareVk(Activity parent, Bundle extras) {
        Intent vkIntent = new Intent(parent, VkShareActivity.class);
        // Extras are optional, and without them the VK screen is started with none.
        if (extras != null) {
            vkIntent.putExtras(extras);
        }
        parent.startActivityForResult(vkIntent, REQUEST_SHARE_VK);
    }

    public static void shareTwitter(Activity parent, Bundle extras) {
        Intent twitterIntent = new Intent(parent, TwitterShareActivity.class);
        if (extras != null) {
            twitterIntent.putExtras(extras);
        }
        parent.startActivityForResult(twitterIntent, REQUEST_SHARE_TWITTER);
    }

    public static void shareFacebook(FacebookShareController facebookController, String siteUrl, String title, String desc, Uri imageUrl) {
        facebookController.showShareDialog(siteUrl, desc, title, imageUrl);
    }

    public static void shareEmail(Context context, String subject, String body, Uri imageUri) {
        // SENDTO with a bare mailto: URI targets email apps. The image is attached as a stream
        // only when a URI is given.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        if (imageUri != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.email_sender_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The text is an optional hashtag line, then the body, then a newline and the news URL,
     * falling back to the site URL when the news URL is empty. Example: tag "#club", body "Open"
     * and URL "u" give "#club\nOpen\nu".
     */
    public static void shareNewsInVk(Activity parent, FranchiseSettings settings, News news) {
        if (news != null) {
            SettingsWrapper settingsWrapper = new SettingsWrapper(settings);
            String vkTag = settingsWrapper.getVkHashTag();
            String siteUrl = settings.getFranchise().getSiteUrl();
            String newsText = "";
            String newsLink = "";
            if (vkTag != null){
                newsText += vkTag + "\n";
            }
            newsText += news.getBody();
            if (!TextUtils.isEmpty(news.getUrl())){
                newsLink = "\n" + news.getUrl();
            }
            else {
                newsLink = "\n" + siteUrl;
            }
            newsText = newsText + newsLink;
            // The image URI comes from FileUtils.getTempImageUri, not from the news photo field.
            Uri prepareImageUri = FileUtils.getTempImageUri();
            Bundle extras = VkShareActivity.getIntentExtras(newsText, news.getUrl(), prepareImageUri, settings.getFranchise().getSiteUrl(), news.getUrl());
            shareVk(parent, extras);
        } else {
            shareSimpleInVk(parent, settings);
        }
    }

    /**
     * Without news, VK receives only the hashtag, which may be null.
     */
    private static void shareSimpleInVk(Activity parent, FranchiseSettings settings) {
        SettingsWrapper settingsWrapper = new SettingsWrapper(settings);
        String vkTag = settingsWrapper.getVkHashTag();
        Bundle extras = VkShareActivity.getIntentExtras(vkTag, null, null);
        shareVk(parent, extras);
    }

    public static void shareNewsInFacebook(FacebookShareController facebookController, FranchiseSettings settings, News news) {
        if (news != null) {
            String link = TextUtils.isEmpty(news.getUrl()) ? settings.getFranchise().getSiteUrl() : news.getUrl();
            String title = news.getTitle();
            String description = news.getBody();
            // Facebook uses the news photo as the image URI when it is present, unlike VK, Twitter
            // and email, which use the temporary image URI.
            Uri imageUri = TextUtils.isEmpty(news.getPhoto()) ? null : Uri.parse(news.getPhoto());
            shareFacebook(facebookController, link, title, description, imageUri);
        } else {
            shareSimpleFacebook(facebookController, settings);
        }
    }

    public static void shareSimpleFacebook(FacebookShareController facebookController, FranchiseSettings settings) {
        // A null settings object leaves the link null instead of failing.
        String link = settings != null? settings.getFranchise().getSiteUrl() : null;
        facebookController.showShareDialog(link, null, null, null);
    }

    public static void shareNewsInTwitter(Activity parent, FranchiseSettings settings, News news) {
        // The tweet text holds an optional hashtag line, the title and a link, and never the body.
        // The site URL is used when the news URL is empty.
        if (news != null) {
            String text = "";
            SettingsWrapper settingsWrapper = new SettingsWrapper(settings);
            String hashtag = settingsWrapper.getTwitterHashTag();
            if (hashtag != null) {
                text += hashtag + "\n";
            }
            String link = TextUtils.isEmpty(news.getUrl()) ? settings.getFranchise().getSiteUrl() : news.getUrl();
            text += news.getTitle() + "\n" + link;
            String siteUrl = settings.getFranchise().getSiteUrl();
            Uri imageUri = FileUtils.getTempImageUri();
            Bundle extras = TwitterShareActivity.getIntentExtras(text, news.getUrl(), imageUri, siteUrl, news.getUrl());
            shareTwitter(parent, extras);
        } else {
            shareSimpleInTwitter(parent, settings);
        }
    }

    private static void shareSimpleInTwitter(Activity parent, FranchiseSettings settings) {
        SettingsWrapper settingsWrapper = new SettingsWrapper(settings);
        String twitterTag = settingsWrapper.getTwitterHashTag();
        Bundle extras = TwitterShareActivity.getIntentExtras(twitterTag, null, null);
        shareTwitter(parent, extras);
    }

    public static void shareNewsInEmail(Activity parent, FranchiseSettings settings, News news) {
        if (news != null) {
            String subject = news.getTitle();
            String body = news.getBody();
            String siteUrl = settings.getFranchise().getSiteUrl();
            // The link, either the news URL or the site URL, goes on its own line after the body.
            // Without news, the email still carries the image URI but has no subject or body.
            String link = TextUtils.isEmpty(news.getUrl()) ? "\n" + siteUrl : "\n" + news.getUrl();
            body += link;
            Uri imageUri = FileUtils.getTempImageUri();
            shareEmail(parent, subject, body, imageUri);
        } else {
            Uri imageUri = FileUtils.getTempImageUri();
            shareEmail(parent, null, null, imageUri);
        }
    }

    public static void shareNewsInSms(Activity parent, FranchiseSettings settings, News news) {
        if (news != null) {
            // Only the site URL fallback is prefixed with a newline. The title and body each end
            // with one and are skipped when empty. Example: title "T", body "B" and URL "u" give
            // "T\nB\nu".
            String url = TextUtils.isEmpty(news.getUrl()) ? "\n" + settings.getFranchise().getSiteUrl() : news.getUrl();
            String text = "";
            if (!TextUtils.isEmpty(news.getTitle())){
                text+=news.getTitle() + "\n";
            }
            if (!TextUtils.isEmpty(news.getBody())){
                text+=news.getBody() + "\n";
            }
            if (!TextUtils.isEmpty(url)){
                text+=url;
            }
            shareSms(parent, text);
        } else {
            // Without news, the messaging app opens with an empty body.
            shareSms(parent, "");
        }
    }

}
