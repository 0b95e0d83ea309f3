/*
 * Exercises the second tab of the News screen. It finds the videos fragment among the activity's
 * fragments, waits for the two videos from the stub server, plays one in the WebView player and
 * shares the other by email. The back press closes the player before sharing. The share screen is
 * used only once its content container is visible.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.NewsListActivity;
import com.elsanor.mobifitnessdemo.activity.ShareVideoActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.database.Video;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VideosFragmentTest extends HomeScreenAppTest {

    /** The videos tab of News: the club's videos from the server, one played in the WebView player, one shared. */
    @Test
    public void videosTabPlaysAndSharesTheClubsVideos() {
        StartActivity home = reachHome();
        clickText(home, "News");
        NewsListActivity news = followStartedActivity(NewsListActivity.class);
        ((TabLayout) news.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting a tab posts the fragment change to the main looper, and idling the looper
        // makes the videos fragment exist before the search below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        VideosFragment videos = null;
        for (Fragment f : news.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideosFragment) videos = (VideosFragment) f;
        }
        ListView list = videos.getView().findViewById(R.id.listView);
        // The adapter fills asynchronously from the server, so the test waits for both videos.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Core workout with Alexey", ((Video) list.getAdapter().getItem(0)).getTitle());

        // Clicking the first row adds the player as a child fragment, and running the pending
        // transactions makes its WebView findable at once.
        shadowOf(list).performItemClick(0);
        videos.getChildFragmentManager().executePendingTransactions();
        WebView player = videos.getView().findViewById(R.id.videoPlayerContainer).findViewById(R.id.webView);
        // The row order does not follow the page ids: row zero plays the page ending in 2, and row
        // one later shares the page ending in 1.
        assertEquals("https://localhost/stub/page/video-2", shadowOf(player).getLastLoadedUrl());

        news.onBackPressed();
        // getView builds row one directly, so no layout pass is needed before its share button is
        // clicked.
        list.getAdapter().getView(1, null, list).findViewById(R.id.share).performClick();
        ShareVideoActivity share = followStartedActivity(ShareVideoActivity.class);
        // The share screen fills its content asynchronously, and the email button is only pressed
        // after the content container turns visible.
        waitUntil(() -> share.findViewById(R.id.contentContainer).getVisibility() == android.view.View.VISIBLE);
        share.findViewById(R.id.email_button).performClick();
        android.content.Intent email = shadowOf(share).getNextStartedActivity();
        assertEquals("Morning stretching, 10 minutes", email.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
        assertEquals("Watch this video: https://localhost/stub/page/video-1", email.getStringExtra(android.content.Intent.EXTRA_TEXT));
    }
}
