/*
 * Turns alarm broadcasts into notification work. The companion builds one PendingIntent per alarm
 * kind, schedules or cancels it, and onReceive routes each fired intent by its action to
 * NotificationService. An alarm must use the PendingIntent from getDayIntent or getExactIntent for
 * onReceive to recognise it.
 */
package com.elsanor.mobifitnessdemo.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.elsanor.mobifitnessdemo.api.services.NotificationService
import com.elsanor.mobifitnessdemo.application.Config

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // An intent with any other action, or none, fails both checks and is ignored.
        if (ACTION_DAY_NOTIFICATION == intent.action) {
            NotificationService.instance.manageSameDayNotifications(context)
        } else if (ACTION_EXACT_NOTIFICATION == intent.action) {
            NotificationService.instance.manageReminderNotifications(context)
        }
    }

    companion object {
        private const val ACTION_DAY_NOTIFICATION =
            "com.elsanor.mobifitnessdemo.receiver.AlarmReceiver.ACTION_DAY"
        private const val ACTION_EXACT_NOTIFICATION =
            "com.elsanor.mobifitnessdemo.receiver.AlarmReceiver.ACTION_EXACT"

        /**
         * These codes and the differing actions keep the day and exact PendingIntents apart.
         */
        private const val REQUEST_CODE_DAY = 51
        private const val REQUEST_CODE_EXACT  = 52

        fun getDayIntent(context: Context): PendingIntent {
            val intent = Intent(context.applicationContext, AlarmReceiver::class.java)
            intent.action = ACTION_DAY_NOTIFICATION
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so repeated calls target the
            // same alarm.
            return PendingIntent.getBroadcast(context.applicationContext, REQUEST_CODE_DAY, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        fun getExactIntent(context: Context): PendingIntent {
            val intent = Intent(context.applicationContext, AlarmReceiver::class.java)
            intent.action = ACTION_EXACT_NOTIFICATION
            return PendingIntent.getBroadcast(context.applicationContext, REQUEST_CODE_EXACT, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        fun cancelExactAlarm(context: Context) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The rebuilt PendingIntent equals the scheduled one, so cancel finds it; day alarms
            // are untouched.
            am.cancel(getExactIntent(context))
        }

        fun scheduleExactAlarm(context: Context, time: Long, intent: PendingIntent) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From KitKat on, set() may fire inexactly, so setExact is used there.
            if (Config.hasKitKat()) {
                am.setExact(AlarmManager.RTC_WAKEUP, time, intent)
            } else {
                am.set(AlarmManager.RTC_WAKEUP, time, intent)
            }
        }
    }
}
