/*
 * Tests the home screen. It checks the club news slider, capped by the franchise's news limit, and
 * that each news page and button opens its screen. It checks that a signed-in member gets the
 * after-login buttons. It also checks that a post from the share menu goes through the Facebook
 * dialog activity, reaches the stub server and adds a loyalty history entry.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.LoyaltyTestSupport;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.SocialPages;
import com.facebook.FacebookActivity;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LoyaltyTestHooks;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends HomeRoute {

    @Test
    public void homeSlidesTheClubsNewsUpToTheFranchiseLimitAndItsButtonsOpenTheirScreens() {
        // The franchise limit is set before the home screen opens, so the slider holds 2 pages.
        StubServer.setFranchiseSetting("newsAtIndex", 2);
        StartActivity start = openHome();

        ViewPager pager = start.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        View page = pager.getChildAt(0);
        assertEquals("The new pool is open", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.performClick();
        Intent news = nextStartedIntent();
        assertEquals(NewsDetailsActivity.class.getName(), news.getComponent().getClassName());
        // The first page opens the news item with id 1.
        assertEquals(1L, news.getLongExtra("EXTRA_ID", 0));

        ViewGroup buttons = start.findViewById(R.id.buttonsContainer);
        String[][] expected = {{"Timetable", ScheduleActivity.class.getName()},
                {"Clubs", ClubsActivity.class.getName()},
                {"Become a member", BecomeMemberActivity.class.getName()}};
        for (int i = 0; i < expected.length; i++) {
            // Buttons are read at even child positions and the children between them are skipped,
            // for example i = 2 reads child 4.
            TextView button = (TextView) buttons.getChildAt(2 * i);
            assertEquals(expected[i][0], button.getText().toString());
            button.performClick();
            assertEquals(expected[i][1], nextStartedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void signedInMemberGetsTheAfterLoginButtons() {
        splashToClubChoice();
        ServerApi.getInstance().login("79004445566", "ivan2018").toBlocking().first();
        Robolectric.buildActivity(SplashActivity.class).setup();
        followStartedActivity(LoyaltyIntroActivity.class).findViewById(R.id.nextButton).performClick();
        ViewGroup buttons = followStartedActivity(StartActivity.class).findViewById(R.id.buttonsContainer);
        // Five children hold three buttons, at positions 0, 2 and 4.
        waitUntil(() -> buttons.getChildCount() == 5);
        assertEquals("My classes", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("Points", ((TextView) buttons.getChildAt(2)).getText().toString());
        assertEquals("Profile", ((TextView) buttons.getChildAt(4)).getText().toString());
    }

    @Test
    public void facebookPostFromTheShareMenuReachesFacebookAndBooksPoints() throws Exception {
        StartActivity start = openHome();
        LoyaltyTestSupport.logIn(LoyaltyTestSupport.ANNA, "anna2018");
        while (shadowOf(start).getNextStartedActivityForResult() != null) ; // starts before this one
        shadowOf(start).clickMenuItem(R.id.menu_share_facebook);
        // The request intent is kept so the Facebook result can be delivered back against it.
        Intent dialog = shadowOf(start).getNextStartedActivityForResult().intent;
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, dialog).setup().get();
        SocialPages.submit(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "anna@example.com", "anna-fb");
        waitUntil(facebook::isFinishing);
        // The result is forwarded by hand, because Robolectric does not return it to the starting
        // activity.
        shadowOf(start).receiveResult(dialog, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // Points are booked once the member's loyalty history ends with the facebook_post code.
        waitUntil(() -> LoyaltyTestHooks.historyCodes(LoyaltyTestSupport.ANNA).endsWith("facebook_post"));
        String posts = StubServer.socialPosts();
        // The stub server records posts as JSON text, so the network, account and link are checked
        // as substrings.
        assertTrue(posts, posts.contains("\"network\":\"facebook\",\"accountId\":\"6001\""));
        assertTrue(posts, posts.contains("\"link\":\"https://localhost"));
    }
}
