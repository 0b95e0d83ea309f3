/*
 * Reaches news details in three ways and checks what it shows or posts: a tap on the home slider,
 * a news push relaunched through the splash, and a share to VK. The VK test calls the private
 * share method by reflection. It runs the VK login page and the share screen by hand, with
 * signInToVk and send passing results back through receiveResult. It then checks the stub server's
 * posts, the loyalty history and the posted photo's colour. Finally it revokes VK tokens and
 * shares from home, expecting the kept session to be refused, a second sign-in, and a second VK
 * post.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.services.AppGcmListenerService;

import com.elsanor.mobifitnessdemo.SocialPages;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.LoyaltyTestHooks;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsDetailsActivityTest extends HomeScreenAppTest {

    @Test
    public void homeSliderOpensTheNewsWithItsLink() {
        StartActivity home = reachHome();
        ViewPager slider = home.findViewById(R.id.pager);
        // Requires three slides, an adapter and at least one child view before a slide can be
        // selected and its text clicked.
        waitUntil(() -> slider.getAdapter() != null && slider.getAdapter().getCount() == 3 && slider.getChildCount() > 0);
        slider.setCurrentItem(0);
        // Idling the main looper lets the page change settle before its title is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickText(home, "The new pool is open");
        NewsDetailsActivity details = followStartedActivity(NewsDetailsActivity.class);
        TextView link = details.findViewById(R.id.link);
        // The link text appears only after details load, so the test waits on it before reading
        // the body text.
        waitUntil(() -> "https://localhost/stub/page/news-1".contentEquals(link.getText()));
        assertEquals("Our 25 m pool in FitDemo Central is open for all members from today.",
                ((TextView) details.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void newsPushOpensTheItemOverTheNewsList() {
        reachHome();
        Bundle push = new Bundle();
        push.putString("type", "news");
        push.putString("message", "Reformer Pilates has arrived");
        push.putString("newsId", "2");
        // The listener service is created directly and handed the push bundle, so no real delivery
        // is involved.
        Robolectric.buildService(AppGcmListenerService.class).create().get().onMessageReceived("sender", push);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        waitUntil(() -> notifications.size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);

        // The notification's content intent is replayed into a new splash, as a tap on the
        // notification would do, and the splash routes on to the item.
        Robolectric.buildActivity(SplashActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        NewsDetailsActivity details = followStartedActivity(NewsDetailsActivity.class);
        waitUntil(() -> "Reformer Pilates has arrived".contentEquals(((TextView) details.findViewById(R.id.title)).getText()));
        // Back leads to the news list, started beneath it.
        assertEquals(NewsListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in on VK's page that the share screen's login opens, and hands the result back to the screen. */
    private static void signInToVk(VkShareActivity share) throws Exception {
        // Consumes the for-result intent the share screen started, which must target VK's service
        // activity.
        Intent login = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(VKServiceActivity.class.getName(), login.getComponent().getClassName());
        VKServiceActivity vk = Robolectric.buildActivity(VKServiceActivity.class, login).setup().get();
        // Fills the login dialog that the VK activity shows with the test's VK credentials.
        SocialPages.submit(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "anna@example.com", "anna-vk");
        waitUntil(vk::isFinishing);
        // Passes the finished VK activity's result code and intent back to the share screen, as
        // the system would deliver them.
        shadowOf(share).receiveResult(login, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
    }

    /** Presses Send and hands the share screen's result to the screen that opened it. */
    private static void send(Activity opener, Intent opened, VkShareActivity share) {
        shadowOf(share).clickMenuItem(R.id.menu_send);
        waitUntil(share::isFinishing);
        // The share screen's result goes back to its opener along with the intent that opened it,
        // so the opener can match the request.
        shadowOf(opener).receiveResult(opened, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
    }

    @Test
    public void vkPostOfTheNewsWithThePictureBooksPointsAndARefusedTokenLeadsToSigningInAgain() throws Exception {
        StartActivity home = reachHome();
        logIn("79001112233", "anna2018");
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent(home, NewsDetailsActivity.class).putExtra("EXTRA_ID", 1L)).setup().get();
        waitUntil(() -> ((TextView) details.findViewById(R.id.text)).getText().length() > 0);
        // setAccessible is needed because share(int) is private.
        Method share = NewsDetailsActivity.class.getDeclaredMethod("share", int.class); // the share sheet's VK row
        share.setAccessible(true);
        while (shadowOf(details).getNextStartedActivityForResult() != null) ; // started before this one
        share.invoke(details, R.id.menu_share_vk);
        // Peek leaves the intent queued for the get on the next line.
        waitUntil(() -> shadowOf(details).peekNextStartedActivityForResult() != null); // once the news photo is written
        Intent opened = shadowOf(details).getNextStartedActivityForResult().intent;
        VkShareActivity vk = Robolectric.buildActivity(VkShareActivity.class, opened).setup().get();
        signInToVk(vk);
        send(details, opened, vk);
        // The loyalty history must end with the vk_post code, showing that the post booked points.
        waitUntil(() -> LoyaltyTestHooks.historyCodes("anna@example.com").endsWith("vk_post"));
        String posts = StubServer.socialPosts();
        // The post text is the #fitdemo tag, a newline, then the news text, sent under VK account
        // 5001; the newline appears escaped in the JSON.
        assertTrue(posts, posts.contains("\"accountId\":\"5001\",\"text\":\"#fitdemo\\nOur 25 m pool"));
        // Captures the uploaded photo URL, which is named after the same account.
        Matcher photo = Pattern.compile("\"photo\":\"(https://localhost/stub/uploads/vk-5001-[^\"]*)\"").matcher(posts);
        assertTrue(posts, photo.find());
        // the post's photo is the news photo (one colour) the stand-in serves, as a JPEG
        BufferedImage shown = ImageIO.read(new URL("https://localhost/stub/img/news-1.png"));
        // Both images are fetched from the stub server and compared at pixel (8, 8).
        BufferedImage posted = ImageIO.read(new URL(photo.group(1)));
        assertEquals(shown.getWidth(), posted.getWidth());
        // shift takes 0, 8 and 16, covering the blue, green and red bytes of the packed ARGB int,
        // so alpha is not compared. Each channel may differ by up to 8 to allow for JPEG
        // re-encoding; for example, 200 in the source and 195 in the post still passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(shown.getRGB(8, 8) >> shift & 0xFF, posted.getRGB(8, 8) >> shift & 0xFF, 8);
        }

        // VK refuses the token it gave: the home screen's share signs in again, then posts
        StubServer.revokeVkTokens();
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // starts before this one
        // This time the share starts from the home screen's own menu rather than from news
        // details.
        shadowOf(home).clickMenuItem(R.id.menu_share_vk);
        Intent openedAgain = shadowOf(home).getNextStartedActivityForResult().intent;
        VkShareActivity again = Robolectric.buildActivity(VkShareActivity.class, openedAgain).setup().get();
        assertNull(shadowOf(again).peekNextStartedActivityForResult()); // the kept session is tried first
        shadowOf(again).clickMenuItem(R.id.menu_send);
        // After Send, the refused token makes the screen start a login for result, and this wait
        // detects it.
        waitUntil(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        signInToVk(again);
        send(home, openedAgain, again);
        // Splitting on the network marker gives one more piece than there are occurrences, so
        // length minus one counts VK posts: two, one for each sign-in.
        assertEquals(2, StubServer.socialPosts().split("\"network\":\"vk\"").length - 1);
    }
}
