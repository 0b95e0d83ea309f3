package com.elsanor.mobifitnessdemo.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.services.AppGcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsDetailsActivityTest extends HomeScreenAppTest {

    @Test
    public void homeSliderOpensTheNewsWithItsLink() {
        StartActivity home = reachHome();
        ViewPager slider = home.findViewById(R.id.pager);
        waitUntil(() -> slider.getAdapter() != null && slider.getAdapter().getCount() == 3 && slider.getChildCount() > 0);
        slider.setCurrentItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickText(home, "The new pool is open");
        NewsDetailsActivity details = followStartedActivity(NewsDetailsActivity.class);
        TextView link = details.findViewById(R.id.link);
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
        Robolectric.buildService(AppGcmListenerService.class).create().get().onMessageReceived("sender", push);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        waitUntil(() -> notifications.size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);

        Robolectric.buildActivity(SplashActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        NewsDetailsActivity details = followStartedActivity(NewsDetailsActivity.class);
        waitUntil(() -> "Reformer Pilates has arrived".contentEquals(((TextView) details.findViewById(R.id.title)).getText()));
        // Back leads to the news list, started beneath it.
        assertEquals(NewsListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
