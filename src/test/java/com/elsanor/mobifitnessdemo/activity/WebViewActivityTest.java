/*
 * Goes from the home screen through the profile to the login screen, taps the rules link, and
 * checks the URL that the WebView screen loaded.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends HomeScreenAppTest {

    @Test
    public void loginRulesLinkShowsTheLoyaltyRules() {
        StartActivity home = reachHome();
        clickText(home, "Profile");
        // The profile screen is only followed to reach the login screen it starts next.
        followStartedActivity(com.elsanor.mobifitnessdemo.activity.v3.ProfileActivity.class);
        LoginActivity login = followStartedActivity(LoginActivity.class);
        login.findViewById(R.id.rulesLink).performClick();
        WebViewActivity web = followStartedActivity(WebViewActivity.class);
        // The expected address is read from Robolectric's WebView shadow, which records the last
        // URL loaded.
        assertEquals("https://localhost/stub/page/loyalty-rules",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
