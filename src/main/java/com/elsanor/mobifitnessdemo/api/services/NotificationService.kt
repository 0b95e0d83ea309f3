/*
 * Builds local workout notifications and loads the user's server notifications, keeping all
 * cross-call state in Prefs and the database. The same-day digest runs as a loop:
 * scheduleSameDayNotifications arms a daily alarm at the preferred time, and
 * manageSameDayNotifications gathers the day's booked and personal sessions, posts one
 * notification and re-arms the alarm. Reminders form a second loop: scheduleReminderNotifications
 * collects upcoming reminder times, stores them as JSON with the earliest time and sets one exact
 * alarm there. manageReminderNotifications then reads that stored list back, posts the reminders
 * due near now and schedules again. getServerNotifications fetches server notifications, mirrors
 * them into the database and updates the unread count, falling back to the stored copy on failure.
 */
package com.elsanor.mobifitnessdemo.api.services

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.TaskStackBuilder
import android.text.format.DateUtils

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity
import com.elsanor.mobifitnessdemo.api.ApiErrorType
import com.elsanor.mobifitnessdemo.api.ApiException
import com.elsanor.mobifitnessdemo.api.dto.BaseNotification
import com.elsanor.mobifitnessdemo.api.dto.DayItem
import com.elsanor.mobifitnessdemo.api.dto.DayNotification
import com.elsanor.mobifitnessdemo.api.dto.ReminderInfo
import com.elsanor.mobifitnessdemo.api.dto.ReminderNotification
import com.elsanor.mobifitnessdemo.api.models.NotificationType
import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.api.network.json.NotificationJson
import com.elsanor.mobifitnessdemo.application.Config
import com.elsanor.mobifitnessdemo.database.DatabaseHelper
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem
import com.elsanor.mobifitnessdemo.database.ScheduleItem
import com.elsanor.mobifitnessdemo.database.UserNotificationModel
import com.elsanor.mobifitnessdemo.event.UnreadNotificationCountChangedEvent
import com.elsanor.mobifitnessdemo.receiver.AlarmReceiver
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils
import com.elsanor.mobifitnessdemo.utils.LogHelper
import com.elsanor.mobifitnessdemo.utils.Prefs
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper
import com.elsanor.mobifitnessdemo.utils.TimeUtils

import de.greenrobot.event.EventBus

import java.sql.SQLException
import java.util.Comparator
import java.util.TimeZone
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * Has no fields of its own; everything shared between calls lives in Prefs and the database, and
 * the companion holds one shared instance.
 */
class NotificationService {

    // Maps the settings choice to the interval before the workout; -1 means "do not notify"
    private fun getIntervalBeforeWorkout(): Long {
        // Example: a stored choice of 3 gives 30 × 60,000 = 1,800,000 ms before the session, and 1
        // gives 0, meaning notify at the start. A stored value outside 0 to 6 throws.
        return when (Prefs.getInt(R.string.pref_notification_before_workout)) {
            0 -> -1L
            1 -> 0L
            2 -> 10 * DateUtils.MINUTE_IN_MILLIS
            3 -> 30 * DateUtils.MINUTE_IN_MILLIS
            4 -> DateUtils.HOUR_IN_MILLIS
            5 -> 2 * DateUtils.HOUR_IN_MILLIS
            6 -> 3 * DateUtils.HOUR_IN_MILLIS
            else -> throw RuntimeException()
        }
    }

    /**
     * Only re-arms both alarms; nothing is posted here.
     */
    fun manageAllNotifications(context: Context) {
        LogHelper.i(TAG, "onManageAllNotifications")
        scheduleSameDayNotifications(context)
        scheduleReminderNotifications(context)
    }

    fun manageSameDayNotifications(context: Context) {
        LogHelper.d(TAG,"manageSameDayNotifications")
        // defer makes getSameDayNotification run at subscription time on the io thread, so its
        // database queries stay off the main thread; the result is handled on the main thread.
        Observable.defer({
            LogHelper.d(TAG,"manageSameDayNotifications: defer")
            Observable.just(getSameDayNotification())})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ notification ->
                    LogHelper.d(TAG,"notification: $notification")
                    if (notification != null) {
                        val manager = context
                                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // A new id from the Prefs counter for every post, so a later notification
                        // does not replace an earlier one with the same id.
                        manager.notify(Prefs.getAndIncrementNotificationId(), notification.getNotification(context))
                    }
                    LogHelper.d(TAG,"schedule SameDay Notifications")
                    // Re-arms even when nothing was posted (disabled setting, nothing booked or a
                    // database error), so the daily cycle keeps going.
                    scheduleSameDayNotifications(context)
                })
    }

    fun scheduleSameDayNotifications(context: Context) {
        LogHelper.i(TAG,"scheduleSameDayNotifications")
        // The stored value is read as UTC and only its hour and minute are kept, then placed on
        // today's date in the device zone. Example: a stored 09:00 UTC becomes 09:00 local today,
        // or 09:00 tomorrow if it is already 09:00 or later, because isAfterNow is strict.
        val timeSetInPrefs = DateTime(Prefs.getDayNotificationTime(), DateTimeZone.UTC)
        val inToday = timeSetInPrefs.toLocalTime().toDateTimeToday()
        val timeToSchedule = if (inToday.isAfterNow) inToday else inToday.plusDays(1)

        LogHelper.i(TAG, "SSDN: notify pref: $timeSetInPrefs \t inLocal: $inToday \t Alarm Time: $timeToSchedule")

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val dayIntent = AlarmReceiver.getDayIntent(context)
        // Cancelling the previous day intent first leaves at most one pending day alarm however
        // often this is called.
        alarmManager.cancel(dayIntent)
        // From KitKat on, plain set() may be deferred and batched by the system, so setExact is
        // used there to fire at the chosen minute.
        if (Config.hasKitKat()) {
            LogHelper.i(TAG,"Create alarm exact")
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeToSchedule.millis, dayIntent)
        } else {
            LogHelper.i(TAG,"Create alarm")
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeToSchedule.millis, dayIntent)
        }
    }

    private fun getSameDayNotification(): BaseNotification? {
        LogHelper.i(TAG,"getSameDayNotification")
        // Returning null still lets manageSameDayNotifications re-arm the alarm.
        if (!Prefs.getBoolean(R.string.pref_notification_on_same_day)) {
            LogHelper.i(TAG,"Not required by Settings. Return")
            return null
        }

        // Only a stored 1 means today; any other value means tomorrow (shift of 1 day).
        val forToday = Prefs.getInt(R.string.pref_notification_same_day_or_yesterday) == 1
        LogHelper.i(TAG,"Notify about today? $forToday")

        // The window is a whole calendar day in the club's time zone. Example: club at UTC+3 and
        // now 23:30 UTC on day D gives 02:30 on D+1 club time, so a "today" window starts at D+1
        // 00:00 club time, which is 21:00 UTC on D.
        val clubTimeZone = ClubService.getInstance().defaultClubFromCache.dateTimeZone
        LogHelper.i(TAG,"clubTimeZone: $clubTimeZone \t localTimeZone: ${DateTimeZone.forTimeZone(TimeZone.getDefault())}")

        val shift = if (forToday) { 0 } else { 1 }

        val notificationInterval = DateTime
                .now().withZone(clubTimeZone).withTimeAtStartOfDay()
                .plusDays(shift)

        val intervalEnd = notificationInterval.plusDays(1)
        LogHelper.i(TAG,"Find the schedules for the time interval: $notificationInterval to $intervalEnd")

        try {
            LogHelper.i(TAG,"Get User Schedules")
            // Booked items are filtered in memory, not in SQL, because the window is checked
            // against realDateAccountingForChange rather than the date column.
            val userItems = DatabaseHelper.getInstance()
                    .scheduleItemDao.queryBuilder()
                    .orderBy("date", true)
                    .where().eq("userItem", true)
                    .query()
            LogHelper.i(TAG,"from DB we got ${userItems.size}")

            var userStatus = userItems.filter {
                !it.isCanceled
            }
            LogHelper.i(TAG,"Not canceled ${userStatus.size}")

            userStatus = userStatus.filter {
                // The window is half-open: a session exactly at the window start is included, one
                // exactly at its end is not.
                it.realDateAccountingForChange.millis >= notificationInterval.millis
            }
            LogHelper.i(TAG,"after StartTime ${userStatus.size}")

            userStatus = userStatus.filter {
                it.realDateAccountingForChange.millis < intervalEnd.millis
            }
            LogHelper.i(TAG,"before EndTime ${userStatus.size}")

            LogHelper.i(TAG,"Get Personal Schedules")
            // Personal sessions are filtered in SQL on the stored date column with the same
            // half-open window; and(2) joins the ge and lt clauses.
            val personalStatus = DatabaseHelper.getInstance()
                    .personalScheduleDao.queryBuilder()
                    .orderBy("date", true)
                    .where()
                    .ge("date", notificationInterval.millis)
                    .lt("date", intervalEnd.millis)
                    .and(2)
                    .query()
            LogHelper.i(TAG,"from DB we got ${personalStatus.size}")

            // Not the current time: the preference time of day with its UTC clock fields kept and
            // its zone changed to the device zone, so 09:00 stays 09:00 on the local clock.
            val nowWithTz = DateTime(Prefs.getDayNotificationTime(), DateTimeZone.UTC)
                    .withZoneRetainFields(DateTimeZone.forTimeZone(TimeZone.getDefault()))
            // union yields a set, so equal DayItems appear once; the merged items are then ordered
            // by date ascending.
            val days = userStatus.map{ DayItem.UserDayItem(it) }
                    .union(personalStatus.map{ DayItem.PersonalDayItem(it) })
                    .sortedWith(Comparator{ i: DayItem, j: DayItem -> compareValues(i.date, j.date) })

            // An empty day gives no notification at all rather than an empty one.
            val result = if (days.isEmpty()) {
                LogHelper.i(TAG,"Nothing to remind")
                null
            } else  {
                DayNotification(forToday, nowWithTz.millis, days).apply {
                    LogHelper.i(TAG,"Result: $this")
                }
            }

            return result

        } catch (e: SQLException) {
            // A database error is reported and treated as nothing to show.
            Crashlytics.logException(e)
            return null
        }
    }
    
    fun manageReminderNotifications(context: Context) {
        LogHelper.i(TAG,"manageReminderNotifications")
        // The reminders stored for the current alarm are turned into notifications on the io
        // thread; doOnCompleted also runs there once the single result has been emitted.
        Observable.defer { Observable.just(getReminderNotifications(context,getRemindersForCurrentAlarm())) }
                .doOnCompleted { ScheduleHelper.scheduleNextUserScheduleUpdate() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ notifications ->
                    LogHelper.i(TAG,"On Subscribe for Reminder Notifications. Notify")
                    val manager = context
                            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // One system notification per reminder, each with its own id.
                    for (notification in notifications) {
                        manager.notify(Prefs.getAndIncrementNotificationId(), notification.getNotification(context))
                    }
                    LogHelper.i(TAG,"Notified. Schedule next call")
                    // Rescheduling rebuilds the list from the database, so the next alarm reflects
                    // any changes made since the last one.
                    scheduleReminderNotifications(context)
                })
    }

    private fun getRemindersForCurrentAlarm(): List<ReminderInfo> {
        // Both values were written by scheduleReminderNotifications; the alarm time is only logged
        // here.
        val prefTime = Prefs.getLong(R.string.pref_notification_reminder_alarm_time)
        val json = Prefs.getString(R.string.pref_notification_reminder_info_list)
        // A missing or empty JSON string means no reminders are posted.
        val reminders = if (json.isNullOrEmpty()) {
                emptyList<ReminderInfo>()
            }
            else {
                // A TypeToken keeps the element type, which a plain List class would lose to
                // erasure.
                Gson().fromJson<List<ReminderInfo>>(json,
                        object : TypeToken<List<ReminderInfo>>() {}.type)
            }
        val now = DateTime.now().millis
        // Reminders within 4 minutes either side of now, inclusive, count as due. Example: alarm
        // firing at 10:02 shows a reminder stored for 10:00 (9:58 ≤ 10:00 ≤ 10:06) but not one for
        // 10:10.
        val ERROR_THRESHOLD = 4* DateUtils.MINUTE_IN_MILLIS

        LogHelper.i(TAG, "Show reminders for ${reminders.size} (json size: ${json?.length?:-1})\n" +
                "wanted/actual time: ${DateTime.now().withMillis(prefTime)} / ${DateTime.now()}")
        LogHelper.i(TAG, "reminders all: ${reminders.joinToString("\n")}")

        val actualReminders = reminders.filter { now - ERROR_THRESHOLD <= it.notifyDate && now + ERROR_THRESHOLD >= it.notifyDate }
        LogHelper.i(TAG, "reminders are still actual: ${actualReminders.joinToString("\n")}")

        return actualReminders
    }

    private fun getReminderNotifications(context: Context, reminders: List<ReminderInfo>): List<ReminderNotification> {
        LogHelper.i(TAG, "getReminderNotifications")
        LogHelper.i(TAG,"getReminders for the ids: ${reminders.map { it.id to it.type }}")
        // Type codes match the ReminderInfo builders: 1 booked class, 0 pre-entry, 2 personal
        // session; any other type is ignored.
        val scheduleList = reminders.filter { it.type == 1 }.map { it.id }
        LogHelper.i(TAG,"schedules: $scheduleList")
        val preEntryList = reminders.filter { it.type == 0 }.map { it.id }
        LogHelper.i(TAG,"preEntryList: $preEntryList")
        val personalList = reminders.filter { it.type == 2 }.map { it.id }
        LogHelper.i(TAG,"personals: $personalList")

        // The interval is read again now, so notification times and texts follow the current
        // setting.
        val workoutDurationInMillis = getIntervalBeforeWorkout()
        val result: List<ReminderNotification>
        try {
            // Items are re-read by id and must still be uncanceled, so a class canceled after
            // scheduling gets no reminder.
            val scheduleItems = DatabaseHelper.getInstance()
                    .scheduleItemDao
                    .queryBuilder()
                    .where().`in`("id", scheduleList)
                    .and().eq("canceled", false)
                    .query()
            LogHelper.i(TAG,"Schedules are found it DB: ${scheduleItems.size}")

            val preEntryItems = DatabaseHelper.getInstance()
                    .scheduleItemDao
                    .queryBuilder()
                    .where().`in`("id", preEntryList)
                    .and().eq("canceled", false)
                    .query()
            LogHelper.i(TAG,"PreEntries are found it DB: ${preEntryItems.size}")

            // Personal sessions are matched by id only, with no canceled check.
            val personalItems = DatabaseHelper.getInstance()
                    .personalScheduleDao
                    .queryBuilder()
                    .where().`in`("id", personalList)
                    .query()
            LogHelper.i(TAG,"Personals are found it DB: ${personalItems.size}")


            val reminderForPreEntry = preEntryItems.map { getReminderFromPreEntry(context, it) }
            val reminderForSchedule = scheduleItems.map { getReminderForUpcoming(context, it, workoutDurationInMillis) }
            val reminderForPersonal = personalItems.map { getReminderFromPersonal(context, it, workoutDurationInMillis) }


            // Merged into a set in the order class, personal, pre-entry, so equal notifications
            // appear once.
            result = reminderForSchedule
                    .union(reminderForPersonal)
                    .union(reminderForPreEntry)
                    .toList()
            LogHelper.i(TAG,"Reminders All are found: ${result.size}")

        } catch (e: SQLException) {
            // On a database error nothing is posted, but the subscriber still schedules the next
            // alarm.
            LogHelper.w(TAG, "Error on get reminder notification.", e)
            return emptyList()
        }

        return result
    }
    
    fun scheduleReminderNotifications(context :Context) {
        LogHelper.i(TAG,"scheduleReminderNotifications")
        // Called with an empty list, so no ids are excluded in getNextReminderNotifications.
        Observable.defer { Observable.just(getNextReminderNotifications(emptyList())
                        .apply { LogHelper.i(TAG,"got ${size} notifications to remind") })
                }
                .map { it.sortedWith(Comparator{ i: ReminderInfo, j: ReminderInfo -> i.notifyDate.compareTo(j.notifyDate) }) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reminders ->
                    LogHelper.i(TAG,"On Subscribe for Scheduling Reminder notifications")

                    // The existing exact alarm is cancelled first, so an empty result leaves no
                    // reminder alarm pending.
                    AlarmReceiver.cancelExactAlarm(context)

                    if (reminders.isEmpty()) {
                        LogHelper.i(TAG,"Nothing to remind. return (no alarm created)")
                        // Returning here skips the Prefs writes, so the previously stored list and
                        // time stay as they were.
                        return@subscribe
                    }

                    // The list was sorted ascending by notifyDate, so index 0 is the earliest.
                    // Example: reminders at 10:00, 10:03 and 12:00 set the alarm for 10:00; at
                    // that alarm the first two fall in the 4-minute window and are shown, and
                    // 12:00 is scheduled next.
                    val time = DateTime.now().withMillis(reminders[0].notifyDate)
                    Prefs.putString(R.string.pref_notification_reminder_info_list, Gson().toJson(reminders))
                    Prefs.putLong(R.string.pref_notification_reminder_alarm_time, time.millis)

                    LogHelper.i(TAG,"Alarm will call at $time for ${reminders.size} schedule items")

                    val intent = AlarmReceiver.getExactIntent(context)
                    AlarmReceiver.scheduleExactAlarm(context, time.millis, intent)
                })
    }

    private fun getNextReminderNotifications(reminderInfoList: List<ReminderInfo>): List<ReminderInfo> {
        LogHelper.i(TAG,"getNextReminderNotifications")

        val workoutIntervalMillis = getIntervalBeforeWorkout()
        // A negative interval means the setting is off, which suppresses every reminder type,
        // pre-entry included.
        if (workoutIntervalMillis < 0) {
            LogHelper.i(TAG,"Setting is set to Not notify")
            return emptyList()
        }

        // only reminders starting at least one minute from now
        val notifyAfter = DateTime
                .now()
                .withZoneRetainFields(DateTimeZone.UTC)
                .withZone(DateTimeZone.getDefault())
                .plusMinutes(1).millis

        // notifyAfter keeps the device's wall-clock time but reinterprets it as UTC before
        // converting back, so its millis encode local clock time as UTC. Example: 10:00 at UTC+3
        // yields the instant 10:00 UTC, plus one minute.
        val next = mutableListOf<ReminderInfo>()

        // Exclusions are split by the same type codes as the reminders themselves.
        val scheduleExclusions = reminderInfoList.filter { it.type == 1 }.map { it.id }
        val preEntryExclusions = reminderInfoList.filter { it.type == 0 }.map { it.id }
        val personalExclusions = reminderInfoList.filter { it.type == 2 }.map { it.id }
        LogHelper.i(TAG,"Exclude Schedule ${scheduleExclusions.size}, exclude personal ${personalExclusions.size}")

        // Class and personal session starts are compared against notifyAfter plus the interval, so
        // the derived notify time is no earlier than notifyAfter. With 30 minutes and notifyAfter
        // 10:01, classes starting from 10:31 qualify.
        val upcoming = getUpcomingReminders(notifyAfter + workoutIntervalMillis, workoutIntervalMillis, scheduleExclusions)
        val personal = getPersonalReminders(notifyAfter + workoutIntervalMillis, personalExclusions, workoutIntervalMillis)
        // Pre-entry reminders depend on the cached franchise settings, and they are queried from
        // notifyAfter without the interval because they fire at the pre-entry start.
        val settings = FranchiseSettingsService.getInstance().franchiseSettingsFromCache.franchise
        val preEntry:List<ReminderInfo> = if (settings.isPreEntryEnabled) {
            getPreEntryReminders(notifyAfter, preEntryExclusions)
        } else {
            emptyList()
        }

        // Left unsorted; scheduleReminderNotifications sorts the combined list.
        next.addAll(upcoming)
        next.addAll(personal)
        next.addAll(preEntry)

        return next
    }

    /**
     * Takes excludedIds before interval, unlike getUpcomingReminders; keep the argument order in
     * mind when calling.
     */
    private fun getPersonalReminders(startTime: Long, excludedIds: List<String>, interval: Long): List<ReminderInfo> {
        LogHelper.i(TAG,"getPersonalReminders starting from $startTime")

        val personalSchedule: List<PersonalScheduleItem>
        try {
            // At most the 50 earliest sessions with date at or after startTime and an id not
            // excluded; and(2) joins those two clauses.
            personalSchedule = DatabaseHelper.getInstance()
                    .personalScheduleDao
                    .queryBuilder()
                    .orderBy("date", true)
                    .limit(50L)
                    .where()
                        .ge("date", startTime)
                        .notIn("id", excludedIds)
                        .and(2)
                    .query()
            LogHelper.i(TAG,"got ${personalSchedule.size} items from personal")

        } catch (e: SQLException) {
            LogHelper.w(TAG, "Error on get Personal Schedule.", e)
            return emptyList()
        }

        val result = personalSchedule.map{
            // Example: realDate 18:00 with a one-hour interval gives a notify time of 17:00; the
            // numeric id is stored as a string.
            ReminderInfo(2, ""+it.id, it.realDate.millis-interval)
        }

        return result
    }

    private fun getUpcomingReminders(startTime: Long, interval: Long, excludedIds: List<String>): List<ReminderInfo> {
        LogHelper.i(TAG,"getUpcomingReminders")
        val result:List<ReminderInfo>
        try {
            // The six clauses joined by and(6): user item, subscription id present and not the
            // default, id not excluded, not canceled, actualDate at or after startTime; at most
            // 50, earliest first. Notify time keeps the class's clock time in the device zone, so
            // a 19:00 class with 30 minutes reminds at 18:30 on the device clock.
            result = DatabaseHelper.getInstance()
                    .scheduleItemDao
                    .queryBuilder()
                    .limit(50L)
                    .orderBy("actualDate", true)
                    .where()
                        .eq("userItem", true)
                        .isNotNull("subscriptionId")
                        .ne("subscriptionId", ScheduleItem.DEFAULT_SUB_ID)
                        .notIn("id", excludedIds)
                        .eq("canceled", false)
                        .ge("actualDate", startTime)
                        .and(6)
                    .query()
                    .map { ReminderInfo(1,
                            it.id,
                            it.realDateAccountingForChange
                                    .withZoneRetainFields(DateTimeZone.getDefault())
                                    .millis - interval) }
            LogHelper.i(TAG, "getUpcomingReminders: found ${result.size} items")

        } catch (e: SQLException) {
            Crashlytics.logException(e)
            return emptyList()
        }

        return result
    }

    private fun getPreEntryReminders(startTime: Long, excludedIds: List<String>): List<ReminderInfo> {
        LogHelper.i(TAG,"getPreEntryReminders")
        val result:List<ReminderInfo>
        try {
            // The five clauses joined by and(5): pre-entry class, pre-entry notification wanted,
            // preEntryStartDate at or after startTime, id not excluded, not canceled; no row limit
            // here.
            result = DatabaseHelper.getInstance()
                    .scheduleItemDao
                    .queryBuilder()
                    .orderBy("actualDate", true)
                    .where()
                        .eq("preEntry", true)
                        .eq("notifyPreEntryStarted", true)
                        .ge("preEntryStartDate", startTime)
                        .notIn("id", excludedIds)
                        .eq("canceled", false)
                        .and(5)
                    .query()
                    .map {
                        LogHelper.i(TAG, "PreEntry starts at ${DateTime(it.actualDate,DateTimeZone.UTC)}, preEntry at ${it.preEntryRealStartDate}, set in info ${it.preEntryRealStartDate.withZoneRetainFields(DateTimeZone.getDefault())}")
                        // Pre-entry reminders fire at the pre-entry start itself, with no interval
                        // subtracted, on the club's wall clock as the class reminders and the query.
                        ReminderInfo(0, it.id, it.preEntryRealStartDate.withZoneRetainFields(DateTimeZone.getDefault()).millis) }
            LogHelper.i(TAG, "getPreEntryReminders: found ${result.size} items")

        } catch (e: SQLException) {
            Crashlytics.logException(e)
            return emptyList()
        }

        return result
    }

    private fun getReminderFromPreEntry(context: Context, scheduleItem: ScheduleItem): ReminderNotification {
        // The notification time uses the raw instant of preEntryRealStartDate, without the zone
        // change used for the stored ReminderInfo.
        val notificationTime = scheduleItem.preEntryRealStartDate.millis
        val title = context.getString(R.string.default_notification_title)
        val message = SpellingResHelper.getString(R.string.notification_pre_entry_opened, scheduleItem.workout?.title.orEmpty(), scheduleItem.club?.title.orEmpty())
        // Back stack of the club's schedule screen then the class screen, so pressing back from
        // the class returns to the schedule.
        val pendingIntent = TaskStackBuilder
                .create(context)
                    .addNextIntent(ScheduleActivity.getScheduleIntent(context, scheduleItem.club.id, false))
                    .addNextIntent(Intent(context, ScheduleItemActivity::class.java)
                            .putExtras(ScheduleItemActivity.getIntentExtras(scheduleItem.id, null)))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        return ReminderNotification(scheduleItem.id, title, listOf(message), notificationTime, pendingIntent = pendingIntent)
    }

    private fun getReminderForUpcoming(context: Context, scheduleItem: ScheduleItem, durationMillis: Long): ReminderNotification {
        // trim drops the trailing space when the room has no title.
        val title = "${scheduleItem.workoutName} ${scheduleItem.room?.title.orEmpty()}".trim()
        // Same notify time as in getUpcomingReminders: class start minus the interval.
        val notificationTime = scheduleItem.realDateAccountingForChange
                .withZoneRetainFields(DateTimeZone.getDefault()).millis - durationMillis
        // With a zero interval the text says the class has started; otherwise it names the lead
        // time, for example 30 minutes.
        val message = if (durationMillis == 0L) {
                context.getString(R.string.notification_class_started_text, scheduleItem.workoutName, scheduleItem.room?.title.orEmpty())
            } else {
                context.getString(R.string.notification_before_class_text, TimeUtils.getDurationPlurals(context,durationMillis),
                    scheduleItem.workoutName, scheduleItem.room?.title.orEmpty())
            }

        val pendingIntent = TaskStackBuilder
                .create(context)
                    .addNextIntent(ScheduleActivity.getScheduleIntent(context, scheduleItem.club.id, false))
                    .addNextIntent(Intent(context, ScheduleItemActivity::class.java)
                    .putExtras(ScheduleItemActivity.getIntentExtras(scheduleItem.id, null)))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        return ReminderNotification(scheduleItem.id, title, listOf(message), notificationTime, pendingIntent = pendingIntent)
    }

    private fun getReminderFromPersonal(context: Context, personalScheduleItem: PersonalScheduleItem, durationMillis: Long): ReminderNotification {
        // String id, matching the string ids in the stored ReminderInfo list.
        val id = "${personalScheduleItem.id}"
        // Same notify time as getPersonalReminders: realDate minus the interval, with no zone
        // change.
        val notificationTime = personalScheduleItem.realDate.millis - durationMillis
        val title = context.getString(R.string.notification_personal_class_title)
        val message = if (durationMillis == 0L) {
                context.getString(R.string.notification_personal_workout_started_text, personalScheduleItem.trainer.orEmpty())
            } else {
                context.getString(R.string.notification_before_personal_workout_text, TimeUtils.getDurationPlurals(context,durationMillis), personalScheduleItem.trainer.orEmpty())
            }

        // Opens only the schedule screen, with no club and the flag set to true.
        val pendingIntent = TaskStackBuilder
                .create(context)
                    .addNextIntent(ScheduleActivity.getScheduleIntent(context, null, true))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        return ReminderNotification(id, title, listOf(message), notificationTime, pendingIntent = pendingIntent)
    }

    /**
     * Nothing is sent until the caller subscribes; the local setting is stored only after the
     * server emits a value, on the io thread.
     */
    fun setNotificationType(type: NotificationType) : Observable<Boolean> {
        return ServerApi.getInstance().setNotificationType(type.restValue)
                .doOnNext {AccountSettingsService.getInstance().setNotificationTypeSync(type)}
                .subscribeOn (Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getServerNotifications(markAllRead: Boolean): Observable<List<UserNotificationModel>> {
        // If the request still fails, or handleServerResponse throws, onErrorResumeNext emits the
        // stored database list instead, and the unread count is not updated on that path.
        return ServerApi.getInstance().userNotifications
                .retryWhen {
                    // Only the first ApiException of this error type is retried, after a 3-second
                    // timer. Any other error, or a second one, goes on to the database fallback.
                    it.zipWith(Observable.range(1, 2), Func2 { throwable: Throwable, attempt: Int -> Pair(throwable, attempt) })
                            .flatMap { (throwable, attempt) ->
                                if (attempt == 1 && throwable is ApiException && throwable.errorType == ApiErrorType.SOME_NEW_TYPE) {
                                    // The timer's single emission makes retryWhen subscribe to the
                                    // request again after 3 seconds.
                                    Observable.timer(3, TimeUnit.SECONDS)
                                } else {
                                    Observable.error<Long>(throwable)
                                }
                            }
                }
                .map { handleServerResponse(it.isResourceModified, it.result, markAllRead) }
                .onErrorResumeNext({Observable.just(getServerNotificationsFromDb())})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    private fun handleServerResponse(isResourceModified: Boolean, notifications: List<NotificationJson>, markAllRead: Boolean): List<UserNotificationModel> {
        // A modified resource replaces the stored list with the server's; otherwise the stored
        // copy is used. Both come back newest first.
        val model = if (isResourceModified) {
            saveServerNotifications(notifications)
        } else {
            getServerNotificationsFromDb()
        }

        // Marking all read zeroes the count and remembers the newest id, or 0 when the list is
        // empty.
        if (markAllRead) {
            LogHelper.i(TAG,"mark all notifications read")
            Prefs.putInt(R.string.pref_number_of_unread_server_notifications, 0)
            Prefs.putLong(R.string.pref_server_notifications_last_read_id, model.firstOrNull()?.id?:0L)
            EventBus.getDefault().post(UnreadNotificationCountChangedEvent())
        } else {
            val lastReadId = Prefs.getLong(R.string.pref_server_notifications_last_read_id)
            val totalCount = model.size
            // Unread means newer than the last read id. Example: ids [50, 49, 48, 47] with last
            // read 48 leave [48, 47], so 4 − 2 = 2 unread. If the id is not in the list, every
            // item counts as unread.
            val readCount = model.dropWhile { !(it.id == lastReadId) }.size
            Prefs.putInt(R.string.pref_number_of_unread_server_notifications, totalCount - readCount)
            // Posted in both branches so listeners refresh the unread badge either way.
            EventBus.getDefault().post(UnreadNotificationCountChangedEvent())
        }

        return model
    }

    private fun getServerNotificationsFromDb(): List<UserNotificationModel> {
        try {
            // Newest first by date; on a database error the exception is reported and an empty
            // list is returned.
            return DatabaseHelper.getInstance().userNotificationDao
                    .queryBuilder().orderBy("date", false)
                    .query()
        } catch (e: SQLException) {
            e.printStackTrace()
            LogHelper.w(TAG,"Exception on getServerNotificationsFromDb",e)
            Crashlytics.logException(e)
        }

        return emptyList()
    }

    private fun saveServerNotifications(jsonItems: List<NotificationJson>): List<UserNotificationModel> {
        // Replaces the whole table inside DatabaseUtils.callInTransaction: stored rows are
        // cleared, then each server item is inserted, so notifications missing from the response
        // are removed.
        val newModels = DatabaseUtils.callInTransaction(object : Callable<List<UserNotificationModel>> {
            override fun call(): List<UserNotificationModel> {
                DatabaseHelper.getInstance().clear(UserNotificationModel::class.java)

                val models = jsonItems.map {
                            UserNotificationModel(it.id, it.message, it.date, it.type, it.newsId) }
                models.forEach {DatabaseHelper.getInstance().userNotificationDao.create(it)}

                // Returned newest first, as getServerNotificationsFromDb returns them.
                return models.sortedWith(Comparator{ i: UserNotificationModel, j: UserNotificationModel -> j.date.compareTo(i.date) })
            }
        })
        return newModels
    }

    companion object {
        private const val TAG = "MobiNotifications"
        /**
         * Created eagerly with the companion and shared by every caller.
         */
        val instance = NotificationService()
    }
}
