/*
 * Application-wide helpers for launching screens, such as the calendar insert, schedule, web,
 * custom page and dialer, and for checking network and installed packages. They also show reward
 * snackbars, build notifications and format prices, weights and plural-aware counts. Most methods
 * take a Context for resources or navigation; others reach the application instance through
 * MobiFitnessApplication.getInstance(), so they need the application to exist already. No method
 * keeps state between calls.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.CustomPageActivity;
import com.elsanor.mobifitnessdemo.activity.PointsHistoryActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.WebViewActivity;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class Utils {

    public static void startCalendarInsertEvent(Context context, String scheduleId) {
        // The calendar intent is built and launched inside the subscription, only once the
        // schedule item has been read from the local database.
        ScheduleService.getInstance().getItemFromDb(scheduleId).subscribe(scheduleItem -> {
            // Begin and end are epoch milliseconds from the item's DateTime values, as
            // CalendarContract expects; title and location come from the workout and the club.
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, scheduleItem.getRealDate().getMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, scheduleItem.getRealEndTime().getMillis())
                    .putExtra(CalendarContract.Events.TITLE, scheduleItem.getWorkout().getTitle())
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, scheduleItem.getClub().getAddress());

            startCalendarActivity(context, intent);
        });
    }

    /**
     * Devices without a calendar app throw ActivityNotFoundException; it is logged and a toast is
     * shown instead of crashing.
     */
    public static void startCalendarActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.printStackTrace(e);
            Toast.makeText(context, R.string.calendar_activity_not_found_error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) MobiFitnessApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static void startScheduleActivity(Context ctx, boolean isMainFranchise, boolean startFromBookNotifications) {
        // The saved default club id picks which club's schedule opens.
        long clubId = Prefs.getLong(R.string.pref_default_club_id);
        Intent intent = ScheduleActivity.getScheduleIntent(ctx, clubId, startFromBookNotifications);
        // For the main franchise the intent is routed through the application's drawer launcher;
        // otherwise it is started directly on ctx.
        if (!isMainFranchise)
            ctx.startActivity(intent);
        else
            MobiFitnessApplication.getInstance().startActivityFromDrawer(ctx, intent);
    }

    public static Uri getNotificationSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public static String getFacebookVideoShareUrlString(Context context, String youtubeVideoUrl) {
        // Takes the text after the last "/" as the video id, so ".../watch/abc123" passes "abc123"
        // to the template; with no slash the whole string is used, and null or empty input is
        // returned unchanged.
        return TextUtils.isEmpty(youtubeVideoUrl) ? youtubeVideoUrl :
                context.getString(R.string.facebook_video_share_url_template,
                        youtubeVideoUrl.substring(youtubeVideoUrl.lastIndexOf("/") + 1));
    }

    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = MobiFitnessApplication.getInstance().getPackageManager();
        boolean installed;
        try {
            // Looking up the package info is only a presence test; NameNotFoundException means not
            // installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @SuppressWarnings("ResourceType")
    public static void showSnackbarForPoints(final Activity context, AccountSettings accountSettings, int addedPoints) {
        // The title uses the points just added and the message uses the current credit balance,
        // each through the points plural resource; tapping the snackbar opens
        // PointsHistoryActivity.
        String title = context.getString(R.string.points_added_snackbar_title,
                context.getResources().getQuantityString(R.plurals.points, addedPoints, addedPoints));
        String message = context.getString(R.string.points_added_snackbar_message,
                context.getResources().getQuantityString(R.plurals.points,
                        accountSettings.getBalance().getCredits(),
                        accountSettings.getBalance().getCredits()));

        Snackbar.with(context)
                .title(title)
                .message(message)
                .addListener(new Snackbar.SimpleSnackbarListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(context, PointsHistoryActivity.class);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public static void showSnackbarForNewStatus(Activity context,
                                                AccountSettings settings,
                                                FranchiseSettings franchiseSettings) {

        String title = context.getString(R.string.achievement_snackbar_title);
        String message = context.getString(R.string.new_status_reached, settings.getCurrentStatusText(franchiseSettings));
        Snackbar.with(context)
                .title(title)
                .message(message)
                .show();
    }

    public static String formatWeight(float value) {
        // Keeps at most one decimal, with the default locale's separator: 70.0 gives "70", 72.46
        // gives "72.5".
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(value);
    }

    public static boolean shouldGivePoints(String title, List<String> pointsCategories) {
        // With no categories configured, any non-empty title earns points.
        if (pointsCategories == null || pointsCategories.isEmpty()) {
            return !TextUtils.isEmpty(title);
        }

        if (TextUtils.isEmpty(title)) {
            return false;
        }
        // Case-insensitive substring match: title "Morning Yoga" with category "yoga" returns
        // true; empty categories are skipped so they cannot match every title.
        String lowerTitle = title.toLowerCase();
        return Stream.of(pointsCategories)
                .filter(category -> !TextUtils.isEmpty(category))
                .map(String::toLowerCase)
                .filter(lowerTitle::contains)
                .findFirst()
                .isPresent();
    }

    public static NotificationCompat.Builder createNotificationWithIcons(Context context) {
        // Posts on the "general_channel" channel id; the large icon is decoded only when Config
        // enables it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "general_channel")
                .setSmallIcon(R.drawable.ic_notification);
        if (Config.hasLargeNotificationIcon()) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large));
        }
        return builder;
    }

    public static void launchTelephoneActivity(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", number, null));
        context.startActivity(intent);
    }

    /**
     * Empty input gives "" while unparsable text counts as 0 and so shows the "free" string.
     */
    public static String getPossibleFreePrice(String price) {
        if (price == null || price.isEmpty()) {
            return "";
        }
        try {
            return getPossibleFreePrice(Float.parseFloat(price));
        } catch (NumberFormatException ignore) {
            return getPossibleFreePrice(0f);
        }
    }

    public static String getPossibleFreePrice(Float price) {
        // A zero price shows the localized "free" text; any other value goes through
        // getHumanReadablePrice.
        if (price == 0f) {
            return MobiFitnessApplication.getInstance().getString(R.string.cost_free);
        } else {
            return getHumanReadablePrice(price);
        }
    }

    public static String getHumanReadablePrice(Float price) {
        if (price == null) price = 0f;

        // The template chosen depends on Config.hasLollipop(); both wrap the digits made by
        // getHumanReadableCurrency.
        return MobiFitnessApplication.getInstance()
                .getString(Config.hasLollipop() ? R.string.price_new_template : R.string.price_template,
                        getHumanReadableCurrency(price));
    }

    public static String getHumanReadablePrice(String price) {
        try {
            return getHumanReadablePrice(Float.parseFloat(price));
        } catch (NumberFormatException ignore) {
            return getHumanReadablePrice(0f);
        }
    }

    public static String getHumanReadableCurrency(Float price) {
        // Rounds up to a whole number, then groups thousands with the default locale's separator:
        // 1234.2 becomes 1235, shown as "1,235" in an English locale.
        DecimalFormat formatter = new DecimalFormat("#,###,###,###");
        return formatter.format(Math.ceil(price));
    }


    public static String getUserAppeal(Customer.Gender gender, String lastName) {
        if (gender != null && !gender.equals(Customer.Gender.NONE) && !TextUtils.isEmpty(lastName)) {
            // The array index is the gender's ordinal minus one, so the appeal_by_gender entries
            // must follow the enum constants from ordinal 1 onward.
            String appeal = MobiFitnessApplication.getInstance().getResources().getStringArray(R.array.appeal_by_gender)[gender.ordinal() - 1];
            return appeal + " " + lastName;

        } else {
            return MobiFitnessApplication.getInstance().getString(R.string.common_user_appeal);

        }

    }

    /**
     * Picks one of three word forms from hour_count: last digit 1 takes words[0], 2 to 4 take
     * words[1], and the rest take words[2]; 1 and 21 take words[0], 3 and 22 take words[1], 11 and
     * 25 take words[2].
     */
    public static String getHours(Context context, int hours) {
        String[] words = context.getResources().getStringArray(R.array.hour_count);
        String requiredWord;
        // Values from 6 to 20 always take the third form, which covers 11 to 14 whose last digit
        // would otherwise choose the first or second; a negative count has a negative remainder
        // and falls to the default.
        if (hours > 5 && hours < 21) {
            requiredWord = words[2];
        } else {
            int last = hours % 10;
            switch (last) {
                case 1:
                    requiredWord = words[0];
                    break;
                case 2:
                case 3:
                case 4:
                    requiredWord = words[1];
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 0:
                default:
                    requiredWord = words[2];
                    break;
            }
        }

        return String.valueOf(hours) + " " + requiredWord;
    }

    /**
     * Same three-form rule as getHours, applied to the days_count array.
     */
    public static String getDays(Context context, int days) {
        String[] words = context.getResources().getStringArray(R.array.days_count);
        String requiredWord;
        if (days > 5 && days < 21) {
            requiredWord = words[2];
        } else {
            int last = days % 10;
            switch (last) {
                case 1:
                    requiredWord = words[0];
                    break;
                case 2:
                case 3:
                case 4:
                    requiredWord = words[1];
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 0:
                default:
                    requiredWord = words[2];
                    break;
            }
        }

        return String.valueOf(days) + " " + requiredWord;
    }

    public static void startWebActivity(Context context, String title, String url) {
        context.startActivity(WebViewActivity.createIntentWithTitle(context, title, url));
    }

    public static void startCustomPageActivity(Context context, String pageId, String title) {
        context.startActivity(CustomPageActivity.createIntentWithTitle(context, pageId, title));
    }

    public static boolean stringsEqual(String first, String second) {
        // Null and "" count as equal here, unlike TextUtils.equals alone.
        return TextUtils.isEmpty(first) && TextUtils.isEmpty(second) || TextUtils.equals(first, second);
    }

    public static String getScaledNumber(String original) {
        try {
            // Rounds away from zero to two decimals and writes with US symbols: "3.141" gives
            // "3.15" and "0.5" gives ".50", since "#" drops a zero integer part; null gives "" and
            // unparsable text is returned as is.
            return original == null ? "" : new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(BigDecimal.valueOf(Double.parseDouble(original))
                    .setScale(2, BigDecimal.ROUND_UP));
        } catch (NumberFormatException ignore) {
            return original;
        }
    }

    public static Editable getCodeFromText(Editable text) {
        // Reads the character at index 6, so text must hold at least seven characters.
        text = text.replace(5, 5, String.valueOf(text.charAt(6)));
        return text.delete(5, 6);
    }

    public static String getFormattedLocale(Locale locale) {
        // Joins language and country with a hyphen, such as "en-US"; a locale with no country
        // gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String clearPhoneNumber(String returnPhoneUrl) {
        // Removes parentheses and plus signs but keeps spaces and dashes: "+1 (555) 010" becomes
        // "1 555 010".
        return returnPhoneUrl.replaceAll("\\(|\\)|\\+", "");
    }

    public static int compareLong(long x, long y) {
        // Same -1, 0 or 1 contract as Long.compare.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
}
