/*
 * Gathers app-wide constants and static helpers that answer platform, permission and feature
 * questions. Most feature switches read a boolean resource through the application instance, so
 * their values come from the resources packaged with the build, and each call reads the resource
 * again. Screen checks look names up in sets held by the application class. The login intent
 * depends on one of the resource switches. Every helper that reads a resource or permission goes
 * through MobiFitnessApplication.getInstance(), so that instance must be available when it is
 * called.
 */
package com.elsanor.mobifitnessdemo.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.LoginActivity;
import com.elsanor.mobifitnessdemo.activity.OldLoginActivity;

public class Config {
    public static final boolean DEBUG = false;

    /**
     * Compares the build-type literal with the names of builds that log; with the literal
     * "release" neither comparison matches, so this is false.
     */
    public static final boolean LOGS_ENABLED = "release".equals("debug")
            || "release".equals("beta");

    private static final String EXCLUDED_ANDROID_ID = "9774d56d682e549c";
    public static final String PLATFORM_URL = "http://platform.example";
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int SCHEDULE_JOB_ID = 1;
    public static final int MAX_NEWS_VIDEOS_COUNT = 20;
    /**
     * Ratio between trainer news image width and image height without distortion.
     */
    public static final float TRAINER_NEWS_IMAGE_PROPORTION = 0.75f;

    public static final float MAP_DEFAULT_ZOOM_LEVEL = 15.0f;

    public static final String NOTIFICATION_CHANNEL_GENERAL_ID = "general_channel";
    private static final Object UID_LOCK = new Object();

    /**
     * Each SDK check returns true on the named release and any later one; for example, API 23
     * passes hasM, hasLollipop, hasKitKat and hasJellyBean.
     */
    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Resource and permission lookups use the application object rather than an activity, so they
     * work without a screen but need the application instance to exist.
     */
    private static Context getContext() {
        return MobiFitnessApplication.getInstance();
    }

    /**
     * Fills the user_agent_form resource with three fixed strings: a version number, a package
     * name and a build code, in that order. The resource's placeholders must accept three string
     * arguments.
     */
    public static String getUserAgent() {
        return String.format(getContext().getString(R.string.user_agent_form),
                "3.14", "com.elsanor.fitclub100200", "323.20181123");
    }

    /**
     * Passes five format arguments through getString, the third an integer, so the panel form's
     * placeholders must match that order and accept an int in third place.
     */
    public static String getUserAgentForTestPanel() {
        return getContext().getString(R.string.user_agent_form_for_panel,
                "fitclub100200", "3.14", 1,
                "release", "323.20181123");
    }

    /**
     * Returns true only for PERMISSION_GRANTED; any other result from the check gives false.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSocialNetworksEnabled() {
        return getContext().getResources().getBoolean(R.bool.isSocialNetworksEnabled);
    }

    public static boolean isCardSuspensionEnabled() {
        return getContext().getResources().getBoolean(R.bool.isCardSuspensionEnabled);
    }

    public static boolean isNewLoginMethod() {
        return getContext().getResources().getBoolean(R.bool.config_new_login);
    }

    /**
     * Tests membership in the application's set of auth-protected screens; a name missing from the
     * set gives false, so a screen is open unless it is listed.
     */
    public static boolean isAuthNeeded(String screenName) {
        return MobiFitnessApplication.getAuthProtectedScreensSet().contains(screenName);
    }

    /**
     * Same membership test, against the set of screens that require activation.
     */
    public static boolean isActivationNeeded(String screenName) {
        return MobiFitnessApplication.getActivationNeededScreensSet().contains(screenName);
    }

    /**
     * Picks the login flow from the config_new_login resource, so switching flows needs only a
     * resource change.
     */
    public static Intent getLoginIntent(Context context) {
        return isNewLoginMethod() ?
                LoginActivity.createIntent(context) :
                OldLoginActivity.getAuthIntent(context);
    }

    public static boolean hasLargeNotificationIcon() {
        return getContext().getResources().getBoolean(R.bool.has_large_notification_icon);
    }

    public static boolean isCardNumberPasswordProtected() {
        return getContext().getResources().getBoolean(R.bool.card_number_password_protected);
    }

    public static boolean updateUserScheduleFrequently() {
        return getContext().getResources().getBoolean(R.bool.update_user_schedule_frequently);
    }

    public static boolean twoCardNumbers() {
        return getContext().getResources().getBoolean(R.bool.isTwoCardsEnabled);
    }

    public static boolean hasHomeScreenLoyaltyIntro() {
        return getContext().getResources().getBoolean(R.bool.isMainScreenLoyaltyIntroNeeded);
    }

    public static boolean isLoyaltyTutorialEnabled() {
        return getContext().getResources().getBoolean(R.bool.isNeedShowLoyaltyTutorial);
    }

    public static boolean isPrizesScreenAvailableWithNoPoints() {
        return getContext().getResources().getBoolean(R.bool.prizes_screen_available_with_no_points);
    }

    public static boolean showLogoOnSplash() {
        return getContext().getResources().getBoolean(R.bool.isSplashLogoShown);
    }

    public static boolean isSecurityEnabled() {
        return getContext().getResources().getBoolean(R.bool.isSecuritySettingsInProfileEnabled);
    }

    public static boolean isAddFavouritesEnabled() {
        return getContext().getResources().getBoolean(R.bool.isAddFavouritesEnabled);
    }

    public static boolean isScheduleFilterEnabled() {
        return getContext().getResources().getBoolean(R.bool.isScheduleFilterEnabled);
    }

    public static boolean isAddPersonalEnabled() {
        return getContext().getResources().getBoolean(R.bool.isAddPersonalEnabled);
    }

    public static boolean isProfileEditEnabled() {
        return getContext().getResources().getBoolean(R.bool.isProfileEditEnabled);
    }

    public static boolean isNotificationsScheduleEnabled() {
        return getContext().getResources().getBoolean(R.bool.isNotificationsScheduleEnabled);
    }

    public static boolean isCallButtonAtHomeEnabled() {
        return getContext().getResources().getBoolean(R.bool.isCallButtonAtHome);
    }

    public static boolean isAllClubSchedulesAllowed() { return getContext().getResources().getBoolean(R.bool.isAllClubSchedulesAllowed); }

    public static boolean showTrainersInClubActivity() {
        return getContext().getResources().getBoolean(R.bool.showTrainersInClubActivity);
    }

    public static boolean showHistoryInDepositDetails() {
        return getContext().getResources().getBoolean(R.bool.showHistoryInDepositDetails);
    }

    public static boolean isMobifitnessCopyrightHidden() {
        return getContext().getResources().getBoolean(R.bool.isMobifitnessCopyrightHidden);
    }

    public static boolean showProfileDebtInfo() {
        return getContext().getResources().getBoolean(R.bool.showProfileDebtInfo);
    }

    public static boolean showServiceKitDetails() {
        return getContext().getResources().getBoolean(R.bool.showServiceKitDetails);
    }

    public static boolean showVisitHistory() {
        return getContext().getResources().getBoolean(R.bool.showVisitHistory);
    }

    public static String getAdminPassword() {
        return "ADMIN_PASSWORD_PLACEHOLDER";
    }
}
