/*
 * Static access to the default SharedPreferences, keyed by string resource ids that getKey
 * resolves to key text. Typed put/get pairs store primitives. putObject and getObject store any
 * object as a Gson JSON string, optionally under the base key plus a sub-key. init must run before
 * anything else: it keeps the Context used for every key lookup, opens the preferences and one
 * shared Editor, writes missing defaults, then loads color settings and navigation info into
 * volatile fields. Later reads of those two are served from memory.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;
import com.elsanor.mobifitnessdemo.api.services.RegularAppUsageService;
import com.elsanor.mobifitnessdemo.database.NavigationActionInfo;
import com.elsanor.mobifitnessdemo.database.TrainerFilter;
import com.elsanor.mobifitnessdemo.event.ThemeChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@SuppressWarnings("unused")
public class Prefs {

    /**
     * Club id whose sub-key holds the trainer filter used when no club is chosen. It is appended
     * as "-1" to the base key.
     */
    public static final int DEFAULT_NO_CLUB = -1;

    private static SharedPreferences sSettings;
    /**
     * A single Editor is reused by every writer. Each apply() or commit() flushes all edits
     * pending on it, including edits queued by other calls.
     */
    private static SharedPreferences.Editor sEditor;
    private static Context sContext;
    private static Gson sGson = new Gson();

    /**
     * getColorSettings returns this field without reading storage. The field and the stored JSON
     * stay in step only when changes go through setColorSettings.
     */
    private volatile static ColorSettings colorSettings;
    private volatile static NavigationActionInfo navigationActionInfo;

    public static void init(Context ctx) {
        // Order matters here. sContext must be set before setDefaults, because getKey resolves
        // keys through it. setDefaults must run before the loads below, so that a first launch
        // reads back the defaults just written.
        sContext = ctx;
        sSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
        sEditor = sSettings.edit();

        setDefaults();

        // This replaces the instance setDefaults may have placed in the field with one
        // deserialized from JSON. It is null when the key is absent, because Gson returns null for
        // a null string.
        colorSettings = getObject(R.string.pref_color_settings, ColorSettings.class);
        navigationActionInfo = getObject(R.string.pref_navigation_action_info, NavigationActionInfo.class);
    }

    /**
     * Each default is written only when its key is missing, so stored choices survive restarts. On
     * a first launch, setColorSettings here also posts a ThemeChangedEvent.
     */
    private static void setDefaults() {
        String locale = Utils.getFormattedLocale(Locale.getDefault());
        if (!contains(R.string.pref_locale)) {
            // commit writes synchronously, so the locale is on disk before init continues.
            putStringSync(R.string.pref_locale, locale);
        }

        if (!contains(R.string.pref_schedule_filter)) {
            setScheduleFilter(new ScheduleFilter());
        }

        // Trainer filter keys are composite (base key + club id), so contains(int) cannot find
        // them. The exact key for club -1 is checked instead.
        if (!sSettings.contains(getKey(R.string.pref_trainer_filter) + String.valueOf(DEFAULT_NO_CLUB))) {
            setTrainerFilter(DEFAULT_NO_CLUB, new TrainerFilter());
        }

        if (!contains(R.string.pref_notification_before_workout)) {
            putInt(R.string.pref_notification_before_workout, 4);
        }

        if (!contains(R.string.pref_notification_on_same_day)) {
            putBoolean(R.string.pref_notification_on_same_day, true);
        }

        if (!contains(R.string.pref_notification_same_day_or_yesterday)) {
            putInt(R.string.pref_notification_same_day_or_yesterday, 0);
        }

        if (!contains(R.string.pref_notification_same_day_time)) {
            setDayNotificationTime(TimeUtils.getDayStart(
                    new DateTime(DateTimeZone.UTC)).withHourOfDay(20));
        }

        if (!contains(R.string.pref_app_usage_counter)) {
            RegularAppUsageService.getInstance().resetCounter();
        }

        //When there is no settings in app, we use white theme
        if (!contains(R.string.pref_color_settings)) {
            setColorSettings(getDefaultColorSettings());
        }
    }

    /**
     * Only the colors listed here are set, together with the LIGHT theme and TYPE1 buttons. Every
     * other field keeps whatever a new ColorSettings holds.
     */
    private static ColorSettings getDefaultColorSettings() {
        ColorSettings settings = new ColorSettings();
        settings.setTheme(ColorSettings.Theme.LIGHT);
        settings.setPrimaryColor(sContext.getResources().getColor(R.color.primary));
        settings.setPrimaryDarkColor(sContext.getResources().getColor(R.color.primary_dark));
        settings.setAccentColor(sContext.getResources().getColor(R.color.accent));
        settings.setAccent100Color(sContext.getResources().getColor(R.color.accent_100));
        settings.setWarningColor(sContext.getResources().getColor(R.color.warning));
        settings.setWarningDarkColor(sContext.getResources().getColor(R.color.warning_dark));
        settings.setWindowBackgroundColor(sContext.getResources().getColor(R.color.window_background));
        settings.setTextPrimaryColor(sContext.getResources().getColor(R.color.light_text_primary));
        settings.setTextSecondaryColor(sContext.getResources().getColor(R.color.light_text_secondary));
        settings.setTextSecondary2Color(sContext.getResources().getColor(R.color.light_text_secondary2));
        settings.setButtonTextColor(sContext.getResources().getColor(R.color.button_text));
        settings.setButtonType(ColorSettings.ButtonType.TYPE1);
        return settings;
    }

    /**
     * apply queues the disk write and returns at once. The Sync variants call commit, which blocks
     * until written; its boolean result is ignored.
     */
    public static void putString(int id, String value) {
        sEditor.putString(getKey(id), value).apply();
    }

    public static void putStringSync(int id, String value) {
        sEditor.putString(getKey(id), value).commit();
    }

    /**
     * This raw-key variant is what the sub-key form of putObject uses to store composite keys.
     */
    public static void putString(String key, String value) {
        sEditor.putString(key, value).apply();
    }

    /**
     * Returns null when the key is absent. The other getters return 0 or false for an absent key,
     * so absent and a stored zero look the same.
     */
    public static String getString(int id) {
        return sSettings.getString(getKey(id), null);
    }

    public static String getString(String key) {
        return sSettings.getString(key, null);
    }

    /**
     * The boxed parameter is unboxed for the editor, so a null value throws NullPointerException.
     * putBoolean and putFloat behave the same way.
     */
    public static void putInt(int id, Integer value) {
        sEditor.putInt(getKey(id), value).apply();
    }

    public static void putIntSync(int id, int value) {
        sEditor.putInt(getKey(id), value).commit();
    }

    public static int getInt(int id) {
        return sSettings.getInt(getKey(id), 0);
    }

    public static void putLong(int id, long value) {
        sEditor.putLong(getKey(id), value).apply();
    }

    public static void putLongSync(int id, long value) {
        sEditor.putLong(getKey(id), value).commit();
    }

    public static long getLong(int id) {
        return sSettings.getLong(getKey(id), 0);
    }

    public static void putBoolean(int id, Boolean value) {
        sEditor.putBoolean(getKey(id), value).apply();
    }

    public static void putBooleanSync(int id, Boolean value) {
        sEditor.putBoolean(getKey(id), value).commit();
    }

    public static boolean getBoolean(int id) {
        return sSettings.getBoolean(getKey(id), false);
    }

    public static void putFloat(int id, Float value) {
        sEditor.putFloat(getKey(id), value).apply();
    }

    public static float getFloat(int id) {
        return sSettings.getFloat(getKey(id), 0);
    }

    public static boolean contains(int id) {
        return sSettings.contains(getKey(id));
    }

    public static void remove(int id) {
        sEditor.remove(getKey(id)).apply();
    }

    public static void removeSync(int id) {
        sEditor.remove(getKey(id)).commit();
    }

    /**
     * Removes every key, including the defaults. Those return only on the next init. The in-memory
     * color and navigation fields are not reset.
     */
    public static void clear() {
        sEditor.clear().apply();
    }

    /**
     * Every key is a string resource's text, so any method called before init fails on the null
     * context.
     */
    public static String getKey(int id) {
        return sContext.getString(id);
    }

    public static SharedPreferences getSharedPreferences() {
        return sSettings;
    }

    public static boolean isLoggedIn() {
        return getBoolean(R.string.pref_is_logged_in);
    }

    public static void setLoggedIn(boolean loggedIn) {
        putBoolean(R.string.pref_is_logged_in, loggedIn);
    }

    public static void putObject(int id, Object value) {
        putString(id, sGson.toJson(value));
    }

    /**
     * The key is the base key text with subKey appended and no separator. For example, base "K"
     * with club id 7 gives "K7".
     */
    public static void putObject(int id, String subKey, Object value) {
        putString(getKey(id) + subKey, sGson.toJson(value));
    }

    public static <T> T getObject(int id, Class<T> classType) {
        return sGson.fromJson(getString(id), classType);
    }

    public static <T> T getObject(int id, String subKey, Class<T> classType) {
        return sGson.fromJson(getString(getKey(id) + subKey), classType);
    }

    public static ScheduleFilter getScheduleFilter() {
        return getObject(R.string.pref_schedule_filter, ScheduleFilter.class);
    }

    public static void setScheduleFilter(ScheduleFilter filter) {
        putObject(R.string.pref_schedule_filter, filter);
    }

    public static TrainerFilter getTrainerFilter(long clubId) {
        return getObject(R.string.pref_trainer_filter,
                String.valueOf(clubId),
                TrainerFilter.class
        );
    }

    public static void setTrainerFilter(long clubId, TrainerFilter filter) {
        putObject(R.string.pref_trainer_filter, String.valueOf(clubId), filter);
    }

    /**
     * Reads the last id, adds one, stores it with apply and returns it. The first call returns 1,
     * because an absent key reads as 0.
     */
    public static int getAndIncrementNotificationId() {
        int id = getInt(R.string.pref_last_notification_id) + 1;
        putInt(R.string.pref_last_notification_id, id);
        return id;
    }

    public static int getUnreadNotificationCount(){
        return getInt(R.string.pref_number_of_unread_server_notifications);
    }

    /**
     * Returns 0 when no time is stored. setDefaults normally writes 20:00 UTC of the day start
     * that TimeUtils computes.
     */
    public static Long getDayNotificationTime() {
        return getLong(R.string.pref_notification_same_day_time);
    }

    public static void setDayNotificationTime(DateTime dateTime) {
        putLong(R.string.pref_notification_same_day_time, dateTime.getMillis());
    }

    public static ColorSettings getColorSettings() {
        return colorSettings;
    }

    public static void setColorSettings(ColorSettings newSettings) {
        // Equal non-null settings skip both the write and the event. A null value passes this
        // check: it is stored as JSON null, and the change is announced.
        if (newSettings != null && newSettings.equals(colorSettings)) {
            return;
        }
        colorSettings = newSettings;
        putObject(R.string.pref_color_settings, colorSettings);
        // The event is posted after the field is updated, so subscribers that call
        // getColorSettings see the new values.
        EventBus.getDefault().post(new ThemeChangedEvent());
    }

    public static void setNavigationItemsInfo(List<FranchiseSettingsJson.NavigationItemInfoJson> itemInfo) {
        // Created lazily when init found no stored info.
        if (navigationActionInfo == null) {
            navigationActionInfo = new NavigationActionInfo();
        }
        // A null list clears everything. A non-null list adds its items to the existing info
        // without clearing first. The whole object is saved again in both cases.
        if (itemInfo == null) {
            navigationActionInfo.clear();
        } else {
            for (FranchiseSettingsJson.NavigationItemInfoJson infoJson : itemInfo) {
                navigationActionInfo.addItem(infoJson);
            }
        }
        putObject(R.string.pref_navigation_action_info, navigationActionInfo);
    }

    /**
     * The lazily created instance here is not persisted until setNavigationItemsInfo runs.
     */
    public static NavigationActionInfo.Item getNavigationAction(@NavigationActionInfo.Action String action) {
        if (navigationActionInfo == null) {
            navigationActionInfo = new NavigationActionInfo();
        }
        return navigationActionInfo.getInfo(action);
    }

    public static Set<String> getStringSet(int id) {
        // A fresh empty set is returned when the key is absent.
        return sSettings.getStringSet(getKey(id), new HashSet<String>());
    }

    public static void putStringSet(int id, String[] values) {
        // Duplicate values collapse into the set, and array order is not kept.
        sEditor.putStringSet(getKey(id), new HashSet<>(Arrays.asList(values))).apply();
    }

    /**
     * Read-modify-write of the unread counter, stored with apply. The first increment stores 1.
     */
    public static void pushNotificationCounter() {
        putInt(R.string.pref_number_of_unread_server_notifications,
                getInt(R.string.pref_number_of_unread_server_notifications) + 1);
    }
}
