package com.elsanor.mobifitnessdemo.api.dto

/**
 * A reminder that is due: what it is about ([type] 0 pre-entry opening, 1 class, 2 personal
 * training), the id of that item and when to notify, in epoch millis. Kept in Prefs as Gson JSON.
 */
data class ReminderInfo(val type: Int, val id: String, val notifyDate: Long)
