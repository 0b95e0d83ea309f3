/*
 * Sets up the process-wide application object. On creation it stores itself as a static singleton
 * and starts crash reporting and the social SDKs. It wipes stored data when a version-code
 * preference key is absent, then initializes preferences and analytics, and creates a general
 * notification channel when the stored version code changes. Static getters lazily build sets of
 * screen identifiers from string-array resources, and the refresh methods rebuild them. The
 * instance also remembers the activity last opened from the navigation drawer and reports whether
 * the GPS provider is enabled. getInstance and the resource-based helpers depend on onCreate
 * having run first.
 */
package com.elsanor.mobifitnessdemo.application;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.appevents.AppEventsLogger;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.AnalyticsUtils;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MobiFitnessApplication extends MultiDexApplication {

    private static final String TAG = LogHelper.getTag(MobiFitnessApplication.class);
    /**
     * Assigned in onCreate, so static helpers that call getInstance need the platform to have
     * created the application first.
     */
    private static MobiFitnessApplication sInstance;

    /**
     * Shared by all callers, and the getter hands out this same HashSet, so a change made through
     * one reference is seen by every other caller until a refresh replaces it.
     */
    private static Set<String> authProtectedSet;
    private static Set<String> activationNeededSet;

    /**
     * Null until startActivityFromDrawer or the setter records a class.
     */
    private Class<?> mLastActivityFromNavigationDrawer;

    public static MobiFitnessApplication getInstance() {
        return sInstance;
    }

    /**
     * Reads the resource array on the first call only. Duplicate entries in the array collapse
     * into one element.
     */
    public static Set<String> getAuthProtectedScreensSet() {
        if (authProtectedSet == null) {
            authProtectedSet = new HashSet<>();
            authProtectedSet.addAll(Arrays.asList(getInstance().getResources().getStringArray(R.array.authProtectedScreens)));
        }
        return authProtectedSet;
    }

    /**
     * Unlike the getter, this always rereads the array and swaps in a new set, so callers still
     * holding the old reference keep the old contents.
     */
    public static void refreshAuthProtectedList() {
        authProtectedSet = new HashSet<>();
        authProtectedSet.addAll(Arrays.asList(getInstance().getResources().getStringArray(R.array.authProtectedScreens)));
    }

    public static Set<String> getActivationNeededScreensSet() {
        if (activationNeededSet == null) {
            activationNeededSet = new HashSet<>();
            activationNeededSet.addAll(Arrays.asList(getInstance().getResources().getStringArray(R.array.activationNeededScreens)));
        }
        return activationNeededSet;
    }

    public static void refreshActivationNeededList() {
        activationNeededSet = new HashSet<>();
        activationNeededSet.addAll(Arrays.asList(getInstance().getResources().getStringArray(R.array.activationNeededScreens)));
    }

    /**
     * Reads through Prefs, so Prefs.init must already have run in onCreate.
     */
    public static boolean isApiTestingMode() {
        return Prefs.getBoolean(R.string.pref_api_testing_mode);
    }

    public static void setIsApiTestingMode(boolean b) {
        Prefs.putBoolean(R.string.pref_api_testing_mode, b);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any init step, so code run during startup can already reach getInstance.
        sInstance = this;

        initFabric();
        initTwitter();

        // Runs before Prefs.init and reads the default SharedPreferences directly, so any wipe
        // finishes before Prefs and the other helpers start using stored data.
        checkForUpdateFromFitCloud();
        Prefs.init(this);
        AnalyticsUtils.init();

        LogHelper.i("-tag-", "access token set = " + (Prefs.getString(R.string.pref_access_token) != null));
        FileUtils.createCacheDirectory();
        VKSdk.initialize(this);
        AppEventsLogger.activateApp(this);

        LogHelper.i("-tag-", "gcm token set = " + (Prefs.getString(R.string.pref_last_sent_gcm_token) != null));
        // Runs last because it reads and writes through Prefs, which was initialized above.
        checkVersionUpdate();
    }

    private void checkVersionUpdate() {
        // Compares the stored code with the fixed value 1. Example: a stored 0 leads to 1 being
        // written synchronously and, on Android 8.0 or later, the channel being created if
        // missing. The next start reads 1 and does nothing.
        if (Prefs.getInt(R.string.pref_last_app_version_code) != 1) {
            Prefs.putIntSync(R.string.pref_last_app_version_code, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "general_channel";
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The version code has already been stored at this point, so later starts do not
                // try again to create the channel.
                if (notificationManager == null) return;
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                if (channel == null) {
                    createGeneralNotificationChannel(notificationManager);
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the secondary dex files are installed before
        // any startup code needs classes from them.
        MultiDex.install(this);
    }

    // A missing version-code preference means the previous data came from another app build, so it is wiped
    private void checkForUpdateFromFitCloud() {
        // The key comes from the same string resource that checkVersionUpdate passes to Prefs.
        final String fileKey = getString(R.string.pref_last_app_version_code);
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains(fileKey)) {
            clearAppData();
        }
    }

    /**
     * Only non-directory entries under the files directory are deleted, so the directory tree
     * itself remains. The database file is removed by name, and the preferences are cleared
     * asynchronously through apply.
     */
    private void clearAppData() {
        deleteFilesInDirectory(getFilesDir());
        File databaseFile = getDatabasePath("mobifitness.db");
        databaseFile.delete();
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply();
    }

    private void deleteFilesInDirectory(File directory) {
        // The filter accepts every entry, so this lists the whole directory. Subdirectories are
        // recursed into and emptied.
        File[] filesInDirectory = directory.listFiles(arg0 -> true);
        for (File file : filesInDirectory) {
            if (file.isDirectory()) {
                deleteFilesInDirectory(file);
            } else {
                file.delete();
            }
        }
    }

    private void initFabric() {
        CrashlyticsCore crashlyticsCore =
                new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build();

        // The getInstance call below comes after Fabric.with, which registers the kit it returns.
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());

        CrashlyticsCore.getInstance()
                .setString("git_sha", "d754ff96");
    }

    private void initTwitter() {
        // The key and secret come from string resources. Debug mode is off even though the logger
        // level is DEBUG.
        TwitterAuthConfig twitterAuthConfig = new TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret));
        Twitter.initialize(new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(twitterAuthConfig)
                .debug(false)
                .build());
    }

    public Class<?> getLastActivityFromNavigationDrawer() {
        return mLastActivityFromNavigationDrawer;
    }

    public void setLastActivityFromNavigationDrawer(Class<?> last) {
        this.mLastActivityFromNavigationDrawer = last;
    }

    public void startActivityFromDrawer(Context context, Intent intent) {
        try {
            // The class is recorded before the launch so the getter reflects the latest drawer
            // navigation. The intent needs an explicit component, since the class name is read
            // from getComponent. If that class cannot be loaded, the exception is logged and no
            // activity starts.
            setLastActivityFromNavigationDrawer(Class.forName(intent.getComponent().getClassName()));
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            LogHelper.printStackTrace(e);
        }
    }

    public boolean isGpsRunning() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) returns only enabled providers, so this tells whether GPS is switched
        // on, not whether a location fix is arriving.
        List<String> providers = locationManager.getProviders(true);
        return providers != null && providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * NotificationChannel exists only from API 26, and checkVersionUpdate checks SDK_INT before
     * calling this. The id must stay equal to the one looked up there.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createGeneralNotificationChannel(NotificationManager mNotificationManager) {
        String channelId = "general_channel";
        String channelName = getString(R.string.notification_channel_message_title);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.enableLights(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.setLightColor(getColor(R.color.accent));
        notificationChannel.setVibrationPattern(new long[]{300});
        notificationChannel.enableVibration(true);
        // Once a channel exists, the system keeps its importance, light and vibration settings, so
        // changing these lines does not affect channels already created on a device.
        mNotificationManager.createNotificationChannel(notificationChannel);
    }
}
