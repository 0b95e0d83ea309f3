package com.elsanor.mobifitnessdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.mvp.PresenterCache;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.snackbar.SnackbarManager;

import java.lang.reflect.Field;

/** Issue 15's test helpers: a logged-in start, and texts on screen. */
public final class LoyaltyTestSupport {

    public static final String ANNA = "anna@example.com";

    private LoyaltyTestSupport() {
    }

    /**
     * In a fresh process, loads what the splash screen loads (franchise settings, clubs) and logs the user in as the
     * login screen does, then reads the account settings as the app does after a login.
     */
    public static void logIn(String login, String password) {
        freshProcess();
        Throwable[] error = new Throwable[1];
        boolean[] done = new boolean[1];
        FranchiseSettingsService.getInstance().getFranchiseSettings()
                .flatMap(f -> ClubService.getInstance().getClubs())
                .flatMap(c -> LoginService.getInstance().login(login, password))
                .flatMap(ok -> AccountSettingsService.getInstance().getAccountSettings())
                .subscribe(s -> done[0] = true, e -> error[0] = e);
        AppTest.waitUntil(() -> {
            if (error[0] != null) throw new AssertionError(error[0]);
            return done[0];
        });
    }

    /**
     * As in a new process: the app's singletons forget the earlier tests' database connection
     * (whose data, ETags included, would otherwise outlive the test), caches, event bus, snackbar queue and click debouncing.
     */
    public static void freshProcess() {
        try {
            DatabaseHelper.getInstance().close();
            for (Class<?> c : new Class<?>[]{DatabaseHelper.class, AccountSettingsService.class,
                    FranchiseSettingsService.class, ClubService.class, ServerApi.class, SnackbarManager.class,
                    PresenterCache.class}) {
                Field f = c.getDeclaredField("sInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
            // the event bus, which still holds the earlier tests' activities as subscribers
            Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // ButterKnife's click debouncing, which a click on a view never attached leaves off
            Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a shown view under root has this text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(String.valueOf(((TextView) root).getText()))) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
