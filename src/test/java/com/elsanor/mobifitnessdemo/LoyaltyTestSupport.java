package com.elsanor.mobifitnessdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;

/** The loyalty tests' helpers: a logged-in start, and texts on screen. */
public final class LoyaltyTestSupport {

    public static final String ANNA = "anna@example.com";

    private LoyaltyTestSupport() {
    }

    /**
     * Loads what the splash screen loads (franchise settings, clubs) and logs the user in as the
     * login screen does, then reads the account settings as the app does after a login.
     */
    public static void logIn(String login, String password) {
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
