/*
 * Checks the referral screen for a logged-in member. The description must mention the 500-point
 * bonus and the code field must show ANNA500. Each of the four share buttons must start an
 * activity whose extras hold the exact referral text. share() clicks a button, takes the next
 * intent started on the application and scans the extras. The test then checks the sms: data, the
 * SENDTO action, or the VK or Twitter share activity.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.ANNA;
import static com.elsanor.mobifitnessdemo.LoyaltyTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GetPointsActivityTest extends AppTest {

    /**
     * Compared whole with each extra's string form, so any change to the app's wording or promo
     * code has to be matched here.
     */
    private static final String REFERRAL = "Join me at FitDemo! Use my promo code ANNA500 and get a free visit.";

    /** Clicks the share button and returns the intent it started, checking that it carries the referral text. */
    private static Intent share(GetPointsActivity a, int button) {
        a.findViewById(button).performClick();
        // Read from the application shadow, not the activity. getNextStartedActivity consumes the
        // intent, so each call sees only the intent from its own click.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        Bundle extras = next.getExtras();
        boolean found = false;
        // ORs over every key, so the check passes if any one extra carries the text, whatever key
        // the sharer uses.
        for (String key : extras.keySet()) found |= REFERRAL.equals(String.valueOf(extras.get(key)));
        // The bundle's string form is the failure message, showing what was actually sent.
        assertTrue(extras.toString(), found);
        return next;
    }

    @Test
    public void showsFriendPointsAndSharesTheReferralTextWithThePromoCode() {
        logIn(ANNA, "anna2018");
        GetPointsActivity a = Robolectric.buildActivity(GetPointsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetPointsActivity.class)).setup().get();
        // The frame becoming visible marks the loaded state; the text assertions run only after
        // it.
        waitUntil(() -> a.findViewById(R.id.get_points_frame).isShown());
        assertTrue(((TextView) a.findViewById(R.id.get_points_description)).getText().toString().contains("500"));
        assertEquals("ANNA500", ((TextView) a.findViewById(R.id.get_points_code)).getText().toString());

        assertEquals("sms:", share(a, R.id.sms_button).getDataString());
        assertEquals(Intent.ACTION_SENDTO, share(a, R.id.email_button).getAction());
        assertEquals(VkShareActivity.class.getName(), share(a, R.id.vk_button).getComponent().getClassName());
        assertEquals(TwitterShareActivity.class.getName(), share(a, R.id.tw_button).getComponent().getClassName());
    }
}
