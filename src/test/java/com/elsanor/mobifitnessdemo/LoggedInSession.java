package com.elsanor.mobifitnessdemo;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.SplashActivity;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of personal training, salon and trainers: the app started from its splash
 * with a seed user (Anna unless named) logged in and club 1 chosen; screens opened for a result and answered back.
 */
public abstract class LoggedInSession extends AppTest {

    protected static void startLoggedIn() {
        startLoggedIn("79001112233", "anna2018");
    }

    protected static void startLoggedIn(String login, String password) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        followStartedActivity(ClubsActivity.class);
        boolean[] done = new boolean[2];
        LoginService.getInstance().login(login, password).subscribe(ok -> done[0] = true);
        waitUntil(() -> done[0]);
        ClubService.getInstance().setDefaultClub(1).subscribe(ok -> done[1] = true);
        waitUntil(() -> done[1]);
    }

    /** Like waitUntil, but lets the main looper's clock run, so animations and delayed posts end. */
    protected static void settle(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    private static final Map<Activity, Intent> REQUESTS = new HashMap<>();

    /** Clicks a view of the host and creates the screen it starts for a result. */
    protected static <T extends Activity> T open(Activity host, int viewId, Class<T> screen) {
        settle(() -> host.findViewById(viewId) != null);
        host.findViewById(viewId).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        REQUESTS.put(opened, next);
        return opened;
    }

    /** Hands the result a finished screen set back to the host that started it. */
    protected static void answer(Activity host, Activity screen) {
        assertTrue("screen did not finish", screen.isFinishing());
        shadowOf(host).receiveResult(REQUESTS.remove(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The view showing this text, once it is there. */
    protected static View text(Activity activity, String text) {
        View[] found = new View[1];
        settle(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** Clicks the list row that shows this text. */
    protected static void clickRow(Activity activity, String text) {
        View v = text(activity, text);
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** Picks the first free slot a time screen shows and confirms it. */
    protected static void pickFirstSlot(Activity times) {
        GridView[] grid = new GridView[1];
        settle(() -> {
            for (int id : new int[]{R.id.eveningGridView, R.id.afternoonGridView, R.id.morningGridView}) {
                GridView g = times.findViewById(id);
                if (g.getAdapter() != null && g.getAdapter().getCount() > 0) grid[0] = g;
            }
            return grid[0] != null;
        });
        grid[0].performItemClick(null, 0, 0);
        times.findViewById(R.id.commit).performClick();
    }

    /** The shown view with this text, or null. */
    protected static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
