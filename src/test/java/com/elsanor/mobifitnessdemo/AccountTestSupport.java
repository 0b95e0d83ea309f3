package com.elsanor.mobifitnessdemo;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

import rx.Observable;

/** Account and start tests: what the start sequence leaves behind (settings, clubs, a default club, a login), through the app's own services. */
public abstract class AccountTestSupport extends AppTest {

    /**
     * Activities a test leaves open stay subscribed to the app's event bus, which outlives the test;
     * their handlers would then run in the next test on views of a looper that was reset.
     */
    @After
    public void unsubscribeLeftScreens() throws Exception {
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object s : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(s);
        }
        // ButterKnife's @OnClick handlers ignore clicks until a task posted by the last click has
        // run; a test that ends right after a click would leave every later test's clicks ignored.
        Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicksEnabled.setAccessible(true);
        clicksEnabled.setBoolean(null, true);
    }

    /** Runs an observable of the app to its first value on the main looper. */
    protected static <T> T await(Observable<T> observable) {
        Object[] result = new Object[2];
        observable.subscribe(v -> result[0] = v, e -> result[1] = e);
        waitUntil(() -> result[0] != null || result[1] != null);
        if (result[1] != null) throw new AssertionError((Throwable) result[1]);
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Settings and clubs loaded and the given club made the default, as the splash and club choice leave them. */
    protected static void startedWithClub(long clubId) {
        await(AccountSettingsService.getInstance().getAccountSettings());
        await(FranchiseSettingsService.getInstance().getFranchiseSettings());
        await(ClubService.getInstance().getClubs());
        await(ClubService.getInstance().setDefaultClub(clubId));
    }

    /** startedWithClub, then logged in with e-mail and password. */
    protected static void loggedIn(long clubId, String login, String password) {
        startedWithClub(clubId);
        await(LoginService.getInstance().login(login, password));
        await(AccountSettingsService.getInstance().getAccountSettings());
    }

    /** Lets the io threads and the main looper run for a while. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The views of a type under a root, in layout order. */
    protected static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The i-th text field of a screen (forms built at run time have no ids). */
    protected static EditText field(Activity activity, int i) {
        return views(activity.getWindow().getDecorView(), EditText.class).get(i);
    }

    /** The first text view holding the text. */
    protected static TextView text(Activity activity, String text) {
        for (TextView v : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.equals(v.getText().toString())) return v;
        }
        List<String> shown = new ArrayList<>();
        for (TextView v : views(activity.getWindow().getDecorView(), TextView.class)) shown.add(v.getText().toString());
        throw new AssertionError("no view shows " + text + " in " + shown);
    }

    /** Clicks the row (the nearest clickable parent) that shows the text. */
    protected static void clickRow(Activity activity, String text) {
        View v = text(activity, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected static void returnResult(Activity caller, Activity started) {
        waitUntil(started::isFinishing);
        org.robolectric.Shadows.shadowOf(caller).receiveResult(started.getIntent(),
                org.robolectric.Shadows.shadowOf(started).getResultCode(), org.robolectric.Shadows.shadowOf(started).getResultIntent());
    }
}
