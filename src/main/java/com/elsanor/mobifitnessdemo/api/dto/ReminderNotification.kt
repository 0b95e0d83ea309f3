/*
 * Holds a ready-made reminder (id, title, lines, show time, optional summary and tap intent) and
 * renders it into a notification on demand. date exposes showMillis so it can be handled like any
 * BaseNotification. Layout mirrors DayNotification: a single line uses BigTextStyle, several lines
 * use InboxStyle.
 */
package com.elsanor.mobifitnessdemo.api.dto

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.support.v4.app.NotificationCompat
import com.elsanor.mobifitnessdemo.utils.Utils

data class ReminderNotification(val id: String,
                                val title: String,
                                val text: List<String>,
                                val showMillis: Long,
                                val summaryText: String? = null,
                                val pendingIntent: PendingIntent?) : BaseNotification {

    override val date: Long
        get() = showMillis

    override fun getNotification(context: Context): Notification {
        val builder = Utils.createNotificationWithIcons(context)
        builder.setContentTitle(title)
                .setContentText(text.firstOrNull() ?: "")
                .setContentIntent(pendingIntent)
                .setSound(Utils.getNotificationSoundUri())
                .setAutoCancel(true)


        NotificationCompat.BigTextStyle(builder).setBigContentTitle(title).bigText(text.joinToString(separator = "\n")).let {
            //if notification has a few lines
            if (text.size > 1) {
                NotificationCompat.InboxStyle().setBigContentTitle(title).setSummaryText(summaryText).run {
                    text.forEach { addLine(it) }
                    // With several lines and no summaryText, the collapsed text is the first line;
                    // for [A, B] with a null summary, A is shown.
                    builder.setContentText(summaryText ?: text[0])
                            .setStyle(this)
                }
            } else {
                builder.setStyle(it)
            }
        }
        return builder.build()
    }
}
