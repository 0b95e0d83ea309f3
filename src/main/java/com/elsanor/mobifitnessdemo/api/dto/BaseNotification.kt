/*
 * Common shape for notifications: a timestamp and a method building the Android Notification.
 */
package com.elsanor.mobifitnessdemo.api.dto

import android.app.Notification
import android.content.Context

interface BaseNotification {
    val date: Long

    fun getNotification(context: Context): Notification
}
