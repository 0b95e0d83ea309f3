/*
 * Builds a notification listing today's or tomorrow's classes. getNotification picks a title, adds
 * a plural summary when there is more than one item, formats one line per DayItem, and then passes
 * everything to createNotification along with a tap intent that opens the schedule screen. date is
 * not read here; it only satisfies BaseNotification.
 */
package com.elsanor.mobifitnessdemo.api.dto

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper
import com.elsanor.mobifitnessdemo.utils.Utils
import org.joda.time.format.DateTimeFormat

class DayNotification(private val today: Boolean,
                      override val date: Long,
                      private val items: List<DayItem>) :
        BaseNotification {
    override fun getNotification(context: Context): Notification {
        val title = SpellingResHelper.getString(if (today) R.string.notification_today_classes_title else R.string.notification_tomorrow_classes_title)
        // Summary is null for zero or one item, so the collapsed text falls back to the first
        // line; with 3 items it is the plural string for 3.
        val summary = if (items.size > 1) SpellingResHelper.getQuantityString(R.plurals.classes, items.size, items.size) else null
        val texts = items.map { getWorkoutText(context, it) }
        return createNotification(context, title, summary, texts, getIntent(context))
    }


    private fun createNotification(context: Context, title: String, summary: String? = null, list: List<String>, intent: PendingIntent): Notification {
        val builder = Utils.createNotificationWithIcons(context)
        builder.setContentTitle(title)
                .setContentText(list.firstOrNull() ?: "")
                .setContentIntent(intent)
                .setSound(Utils.getNotificationSoundUri())
                .setAutoCancel(true)


        // BigTextStyle joins the lines with newlines; with more than one line the later setStyle
        // call installs InboxStyle, and the last call on the builder takes effect.
        NotificationCompat.BigTextStyle(builder).setBigContentTitle(title).bigText(list.joinToString(separator = "\n")).let {
            //if notification has a few lines
            if (list.size > 1) {
                NotificationCompat.InboxStyle().setBigContentTitle(title).setSummaryText(summary).run {
                    //display notification in inbox style
                    list.forEach { addLine(it) }
                    builder.setContentText(summary ?: list[0])
                            .setStyle(this)
                }
            } else {
                builder.setStyle(it)
            }
        }
        return builder.build()
    }

    private fun getWorkoutText(context: Context, item: DayItem): String {
        // Each line shows the class start time in the locale's short time format, followed by the
        // class name.
        return context.getString(R.string.notification_day_classes_item,
                item.date.toString(DateTimeFormat.shortTime()),
                item.name)
    }

    private fun getIntent(context: Context): PendingIntent {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its extras; !! asserts that the builder returned one.
        return TaskStackBuilder.create(context)
                .addNextIntent(ScheduleActivity.getScheduleIntent(context, null, true))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)!!
    }

}
