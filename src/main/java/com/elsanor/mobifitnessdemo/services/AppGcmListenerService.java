/*
 * Turns incoming GCM push messages into tap-to-open system notifications. onMessageReceived reads
 * the "type" and "message" fields, maps the type to one of the PUSH_* codes, bumps a counter in
 * Prefs and calls showNotification. That method holds a partial wake lock while an io-thread task
 * builds the notification, whose tap intent goes through SplashActivity with the push type and raw
 * data. The static getTaskStackBuilder maps a push type and its data to the back stack of
 * activities to open for it.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.IntDef;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.NewsListActivity;
import com.elsanor.mobifitnessdemo.activity.NotificationsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.activity.SplashActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AppGcmListenerService extends GcmListenerService {

  private static final String TAG = LogHelper.getTag(AppGcmListenerService.class);

  /**
   * Push type codes; PushType restricts parameters to these four values.
   */
  public static final int PUSH_NOTIFICATION = 0;
  public static final int PUSH_NEWS = 1;
  public static final int PUSH_SCHEDULE_ITEM = 2;
  public static final int PUSH_LOYALTY = 3;

  private static final String FIELD_NEWS_ID = "newsId";
  private static final String FIELD_SCHEDULE_ID = "scheduleItemId";
  private static final String FIELD_CLUB_ID = "clubId";
  private static final String FIELD_TYPE = "type";
  private static final String FIELD_MESSAGE = "message";

  /**
   * Builds the activity stack for a push: news opens the news list with the news details on top,
   * schedule opens the schedule with the item on top, loyalty opens points, and any other value
   * opens notifications.
   */
  public static TaskStackBuilder getTaskStackBuilder(final Context context, @PushType int pushType, final Bundle data) {
    switch (pushType) {
      case PUSH_NEWS:
        return TaskStackBuilder.create(context)
            .addNextIntent(new Intent(context, NewsListActivity.class))
            .addNextIntent(NewsDetailsActivity.createIntent(context, getExtraId(data, FIELD_NEWS_ID)));
      case PUSH_SCHEDULE_ITEM:
        final String itemId = getExtraStringId(data, FIELD_SCHEDULE_ID);
        final String clubIdStr = getExtraStringId(data, FIELD_CLUB_ID);
        LogHelper.i(TAG, "schedule notification itemId " + itemId + " clubId " + clubIdStr);
        final Long clubId;
        // A missing, empty or non-numeric club id falls back to the default club stored in Prefs;
        // for example "12" gives 12, while "abc" or "-5" give the stored default.
        if (clubIdStr == null || TextUtils.isEmpty(clubIdStr) || !TextUtils.isDigitsOnly(clubIdStr)) {
          clubId = Prefs.getLong(R.string.pref_default_club_id);
        } else {
          clubId = Long.parseLong(clubIdStr);
        }
        return TaskStackBuilder.create(context)
            .addNextIntent(ScheduleActivity.getScheduleIntent(context, clubId, true))
            .addNextIntent(new Intent(context, ScheduleItemActivity.class).putExtras(ScheduleItemActivity.getIntentExtras(itemId, clubId)));
      case PUSH_LOYALTY:
        return TaskStackBuilder.create(context)
            .addNextIntent(new Intent(context, PointsActivity.class));
      case PUSH_NOTIFICATION:
      default:
        return TaskStackBuilder.create(context)
            .addNextIntent(new Intent(context, NotificationsActivity.class));
    }
  }

  /**
   * Parses a numeric field; a missing key or non-numeric text makes Long.parseLong throw
   * NumberFormatException, so the result is 0.
   */
  private static long getExtraId(final Bundle data, final String key) {
    try {
      return Long.parseLong(data.getString(key));
    } catch (NumberFormatException e) {
      return 0; //no such news
    }
  }

  private static String getExtraStringId(final Bundle data, final String key) {
    return data.getString(key);
  }

  @Override
  public void onMessageReceived(final String from, final Bundle data) {
    super.onMessageReceived(from, data);
    LogHelper.i(TAG, "on GCM message received");
    logData(data);
    final String type = data.getString(FIELD_TYPE);
    final String message = data.getString(FIELD_MESSAGE);

    // Messages with no type or with an empty text produce no notification and do not bump the
    // counter.
    if (type == null || TextUtils.isEmpty(message)) return;

    final int pushType;
    // Type strings are matched exactly; an unknown type such as "promo" is shown as a plain
    // notification.
    switch (type) {
      case "news":
        pushType = PUSH_NEWS;
        break;
      case "schedule":
        pushType = PUSH_SCHEDULE_ITEM;
        break;
      case "loyalty":
        pushType = PUSH_LOYALTY;
        break;
      case "message":
      default:
        pushType = PUSH_NOTIFICATION;
        break;
    }

    Prefs.pushNotificationCounter();

    showNotification(pushType, message, data);
  }

  private void showNotification(@PushType int pushType, final String message, final Bundle data) {
    final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    if (powerManager == null) return;
    // The partial wake lock keeps the CPU running while the notification is built off the calling
    // thread.
    final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
    if (wakeLock == null) return;
    // The 15 second timeout releases the lock on its own if neither callback below runs.
    wakeLock.acquire(15 * 1000L);

    // The notification is built on the io scheduler; both terminal callbacks release the wake
    // lock.
    Observable.<Void>create(subscriber -> {
      AppGcmListenerService.this.showNotification(message, getIntent(pushType, data));
      subscriber.onCompleted();
    }).subscribeOn(Schedulers.io()).subscribe(new SimpleRxSubscriber<Void>() {
      @Override
      public void onCompleted() {
        wakeLock.release();
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        wakeLock.release();
      }
    });
  }

  private void showNotification(final String message, final PendingIntent pendingIntent) {
    final NotificationCompat.Builder builder = Utils.createNotificationWithIcons(getApplicationContext())
        .setContentText(message)
        .setContentIntent(pendingIntent)
        .setSound(Utils.getNotificationSoundUri())
        .setAutoCancel(true);
    // BigTextStyle lets the expanded notification show the whole message instead of one truncated
    // line.
    builder.setStyle(new NotificationCompat.BigTextStyle(builder).bigText(message));
    final NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification id comes from the same Prefs counter as the PendingIntent request code, so
    // each push consumes two ids.
    mgr.notify(Prefs.getAndIncrementNotificationId(), builder.build());
  }

  /**
   * The request code changes with each call; PendingIntents whose intents differ only in extras
   * are matched by request code, so distinct codes stop FLAG_UPDATE_CURRENT from overwriting an
   * earlier push's data.
   */
  private PendingIntent getIntent(@PushType int pushType, Bundle data) {
    return TaskStackBuilder.create(getApplicationContext())
        .addNextIntent(SplashActivity.getPushIntent(getApplicationContext(), pushType, data))
        .getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private void logData(Bundle data) {
    // Dumps every data key and value, but only when Config.LOGS_ENABLED is set.
    if (!Config.LOGS_ENABLED) return;
    for (String key : data.keySet()) {
      LogHelper.i(TAG, String.format("data[%s] = %s", key, data.get(key)));
    }
  }


  @IntDef({PUSH_NOTIFICATION, PUSH_NEWS, PUSH_SCHEDULE_ITEM, PUSH_LOYALTY})
  public @interface PushType {
  }
}
