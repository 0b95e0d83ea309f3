/*
 * Turns user and personal schedule entries into one date-plus-name pair, so notification lines
 * format both kinds the same way; personal entries get a fixed localized label instead of a
 * workout name.
 */
package com.elsanor.mobifitnessdemo.api.dto

import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem
import com.elsanor.mobifitnessdemo.database.ScheduleItem
import com.elsanor.mobifitnessdemo.utils.SpellingResHelper
import org.joda.time.DateTime

sealed class DayItem(val date: DateTime, val name: String) {
    class UserDayItem(item: ScheduleItem) : DayItem(item.getDateAccountingForChangeInCurrentTimeZone(), item.workoutName)
    class PersonalDayItem(personalItem: PersonalScheduleItem) : DayItem(personalItem.getDateInCurrentTimeZone(), SpellingResHelper.getString(R.string.personal_class))
}
