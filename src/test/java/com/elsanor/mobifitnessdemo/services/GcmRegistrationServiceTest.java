/*
 * Runs the token registration service and checks which tokens reach the stub server. deviceToken
 * asks InstanceID for the token under the app's sender id, and runRegistration starts the service
 * and waits until it stops itself. The tests cover three things: the first send, the rule that an
 * unchanged token is sent again only after about a day, and that a token refresh starts the
 * registration service once.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.Application;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.elsanor.mobifitnessdemo.BackgroundJobFixtures.nextStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GcmRegistrationServiceTest extends AppTest {

    private static String deviceToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_sender_id), "GCM", null);
    }

    /** Starts the service as the splash does and waits until it stops itself. */
    private static void runRegistration() {
        // Robolectric does not run a started service by itself, so the test creates it here and
        // calls onStartCommand with flags 0 and start id 1.
        GcmRegistrationService service = Robolectric.buildService(GcmRegistrationService.class).create().startCommand(0, 1).get();
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void splashStartSendsTokenToServer() throws Exception {
        runRegistration();
        String token = deviceToken();
        assertEquals(token, Prefs.getString(R.string.pref_last_sent_gcm_token));
        assertEquals(java.util.Collections.singletonList(token), StubServer.pushTokens());
    }

    @Test
    public void tokenIsResentOnlyWhenChangedOrADayOld() throws Exception {
        String token = deviceToken();
        // A token sent 23 hours ago is left alone and one sent 25 hours ago is sent again, so the
        // resend cutoff lies between those two ages.
        long hour = 3600_000L;
        Prefs.putString(R.string.pref_last_sent_gcm_token, token);
        Prefs.putLong(R.string.pref_last_sent_gcm_token_time, System.currentTimeMillis() - 23 * hour);
        runRegistration();
        assertTrue(StubServer.pushTokens().isEmpty());

        Prefs.putLong(R.string.pref_last_sent_gcm_token_time, System.currentTimeMillis() - 25 * hour);
        runRegistration();
        assertEquals(1, StubServer.pushTokens().size());

        // Clears the recorded sends so the next assertion sees only the send caused by the changed
        // token, even though that token is only an hour old.
        StubServer.reset();
        Prefs.putString(R.string.pref_last_sent_gcm_token, "an older token");
        Prefs.putLong(R.string.pref_last_sent_gcm_token_time, System.currentTimeMillis() - hour);
        runRegistration();
        assertEquals(java.util.Collections.singletonList(token), StubServer.pushTokens());
    }

    @Test
    public void tokenRefreshStartsRegistration() {
        Robolectric.buildService(AppInstanceIdListenerService.class).create().get().onTokenRefresh();
        assertEquals(GcmRegistrationService.class.getName(), nextStartedService());
        // A second poll gives null, so exactly one service was started.
        assertEquals(null, nextStartedService());
    }
}
