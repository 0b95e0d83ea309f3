/*
 * Checks how ClubService.getClubs falls back to the database. With the club table empty and no
 * network, it fails. Online, it loads three clubs from the server. Afterwards it serves the stored
 * rows both when the server reports no change and when offline.
 */
package com.elsanor.mobifitnessdemo.database;

import android.content.Context;
import android.net.ConnectivityManager;

import com.elsanor.mobifitnessdemo.AppTest;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.services.ClubService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DatabaseHelperTest extends AppTest {

    /** Subscribes as a screen does and waits for the result (a list or an error) on the main thread. */
    private static Object await(Observable<?> source) {
        Object[] out = {null};
        source.subscribe(r -> out[0] = r, e -> out[0] = e);
        // Both handlers write into out, so the wait ends on either a list or an error.
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void clubsComeFromTheDatabaseWhenTheServerCannotBeReached() {
        // An empty table leaves the offline call with nothing stored to fall back on.
        DatabaseHelper.getInstance().clear(Club.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so that it can be restored, both here and at the end, for
        // later tests.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(await(ClubService.getInstance().getClubs()) instanceof ApiException);

        shadowOf(cm).setActiveNetworkInfo(online);
        List<?> fromServer = (List<?>) await(ClubService.getInstance().getClubs());
        assertEquals(3, fromServer.size());

        // unchanged on the server (304 for the stored ETag): the stored rows are shown
        DatabaseHelper.getInstance().getClubDao().deleteById(3L);
        // Deleting one stored row and getting two back shows the list came from the database, not
        // from the server's three.
        assertEquals(2, ((List<?>) await(ClubService.getInstance().getClubs())).size());

        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the same two stored rows are returned rather than the error the first call
        // gave.
        assertEquals(2, ((List<?>) await(ClubService.getInstance().getClubs())).size());
        shadowOf(cm).setActiveNetworkInfo(online);
    }
}
