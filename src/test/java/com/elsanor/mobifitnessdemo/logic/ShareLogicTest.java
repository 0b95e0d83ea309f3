/*
 * Passes one news item to each of the four share routes and reads back the intent each one starts
 * on a bare host activity. SMS and email are system intents whose text is checked exactly. VK and
 * Twitter start the app's own share activities for result, each with its own request code. The
 * franchise settings are loaded first because every route takes them.
 */
package com.elsanor.mobifitnessdemo.logic;

import android.app.Activity;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.activity.TwitterShareActivity;
import com.elsanor.mobifitnessdemo.activity.VkShareActivity;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareLogicTest extends AppTest {

    @Test
    public void newsIsHandedToSmsEmailVkAndTwitter() throws Exception {
        FranchiseSettings[] settings = {null};
        FranchiseSettingsService.getInstance().getFranchiseSettingsDbFirst().subscribe(s -> settings[0] = s);
        // The settings arrive through an asynchronous subscription, and the array slot lets the
        // lambda hand them out.
        waitUntil(() -> settings[0] != null);
        String site = settings[0].getFranchise().getSiteUrl();
        News news = new News();
        news.setTitle("The new pool is open");
        news.setBody("Swim from Monday.");
        // A plain Activity is enough as host because the routes only start intents from it; setup
        // drives it to the resumed state.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ShareLogic.shareNewsInSms(host, settings[0], news);
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        // The news has no URL yet at this point, and the SMS body is the title, the text, a blank
        // line and then the franchise site.
        assertEquals("The new pool is open\nSwim from Monday.\n\n" + site, sms.getStringExtra("sms_body"));

        news.setUrl("https://localhost/news/1");
        ShareLogic.shareNewsInEmail(host, settings[0], news);
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString()); // kept beside the attached image, so mail apps match
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("The new pool is open", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Once a URL is set, the email text ends with the news URL.
        assertEquals("Swim from Monday.\nhttps://localhost/news/1", mail.getStringExtra(Intent.EXTRA_TEXT));

        ShareLogic.shareNewsInVk(host, settings[0], news);
        ShadowActivity.IntentForResult vk = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(VkShareActivity.class.getName(), vk.intent.getComponent().getClassName());
        assertEquals(ShareLogic.REQUEST_SHARE_VK, vk.requestCode);
        // Only the end of the message is checked. The VK message ends with the text and the URL.
        assertTrue(vk.intent.getStringExtra("message").endsWith("Swim from Monday.\nhttps://localhost/news/1"));

        ShareLogic.shareNewsInTwitter(host, settings[0], news);
        ShadowActivity.IntentForResult twitter = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TwitterShareActivity.class.getName(), twitter.intent.getComponent().getClassName());
        assertEquals(ShareLogic.REQUEST_SHARE_TWITTER, twitter.requestCode);
        // The Twitter message ends with the title and the URL, not the text.
        assertTrue(twitter.intent.getStringExtra("message").endsWith("The new pool is open\nhttps://localhost/news/1"));
    }
}
