/*
 * Follows a path from the home screen to the clubs list, into the second club, and from its first
 * photo to the photo pager. It then checks that the pager opens at that photo and moves to the
 * next one. Each step waits for asynchronously loaded adapters before clicking.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhotoPagerActivityTest extends HomeScreenAppTest {

    /** A club's photo opens the pager at that photo; the user swipes through the club's photos. */
    @Test
    public void clubPhotoOpensPagerThatSwipesThroughThePhotos() {
        StartActivity home = reachHome();
        clickText(home, "Clubs");
        ClubsActivity clubs = followStartedActivity(ClubsActivity.class);
        ListView list = clubs.findViewById(R.id.listView);
        // More than one club must be listed, since the test clicks position 1.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(list).performItemClick(1);
        ClubActivity club = followStartedActivity(ClubActivity.class);
        ViewPager clubPhotos = club.findViewById(R.id.pager);
        // The pager needs child views, not just an adapter count of 2, before its first page can
        // be clicked.
        waitUntil(() -> clubPhotos.getAdapter() != null && clubPhotos.getAdapter().getCount() == 2 && clubPhotos.getChildCount() > 0);
        clubPhotos.getChildAt(0).performClick();

        PhotoPagerActivity photos = followStartedActivity(PhotoPagerActivity.class);
        ViewPager pager = photos.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // An arrow scroll to the right moves from page 0 to page 1, as a swipe would.
        pager.arrowScroll(android.view.View.FOCUS_RIGHT);
        assertEquals(1, pager.getCurrentItem());
    }
}
