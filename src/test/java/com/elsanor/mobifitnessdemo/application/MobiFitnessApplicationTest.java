/*
 * Checks the application's start under Robolectric: the manifest's application class is created
 * and registered as the instance, preference defaults are written, and the general notification
 * channel exists. None of these depend on any screen having run.
 */
package com.elsanor.mobifitnessdemo.application;

import android.app.NotificationManager;
import android.content.Context;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MobiFitnessApplicationTest extends AppTest {

    @Test
    public void onCreateFromManifestSetsDefaultsAndChannel() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MobiFitnessApplication);
        assertSame(app, MobiFitnessApplication.getInstance());

        // These values are in the preferences before any activity starts, so they come from the
        // application's own startup.
        assertEquals(4, Prefs.getInt(R.string.pref_notification_before_workout));
        assertTrue(Prefs.getBoolean(R.string.pref_notification_on_same_day));
        assertNotNull(Prefs.getColorSettings());
        assertEquals(1, Prefs.getInt(R.string.pref_last_app_version_code));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel exists from API 26 onward, so this check needs the test to run at
        // that level or higher.
        assertNotNull(manager.getNotificationChannel("general_channel"));
    }
}
