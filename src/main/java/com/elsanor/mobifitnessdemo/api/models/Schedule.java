/*
 * Holds a list of schedule items and answers which items fall on a given day and pass the saved
 * schedule filter. A day query first collects the matching items into a new list, then drops those
 * the filter rejects. updateItem replaces a stored item in place.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

public class Schedule {

    private List<ScheduleItem> items;

    public Schedule(List<ScheduleItem> items) {
        this.items = items;
    }

    public List<ScheduleItem> getScheduleForDay(DateTime day, FranchiseSettings settings) {
        List<ScheduleItem> allItemsForDay = getItemsForDay(day);
        return filterItems(allItemsForDay, settings);
    }

    private List<ScheduleItem> getItemsForDay(DateTime day) {
        List<ScheduleItem> dayItems = new ArrayList<>();

        DateTime startOfDay = TimeUtils.getDayStart(day);
        long tStartOfDay = startOfDay.getMillis();
        // The day is the half-open range [start of day, start of next day), so an item starting
        // exactly at midnight counts only for the day it begins.
        long tStartOfNextDay = startOfDay.dayOfMonth().addToCopy(1).getMillis();

        for (ScheduleItem item : items) {
            // Item times are compared after conversion to the current time zone, so they line up
            // with the day start computed here.
            long tItemDate = item.getDateInCurrentTimeZone().getMillis();

            boolean isInRange = (tStartOfDay <= tItemDate) && (tItemDate < tStartOfNextDay);

            if (isInRange)
                dayItems.add(item);
        }

        return dayItems;
    }

    private List<ScheduleItem> filterItems(List<ScheduleItem> items, FranchiseSettings settings) {
        // The filter is read from preferences on each call, so a changed filter takes effect on
        // the next query.
        ScheduleFilter filter = Prefs.getScheduleFilter();

        // Items are removed from the new day list only; the stored list is not touched.
        Iterator<ScheduleItem> iter = items.iterator();
        while (iter.hasNext()) {
            ScheduleItem item = iter.next();

            if (!filter.itemSatisfiesFilter(item, settings))
                iter.remove();
        }

        return items;
    }

    public void updateItem(ScheduleItem updatedItem) {
        // The match uses the items' equals, and when nothing matches the call does nothing.
        int index = items.indexOf(updatedItem);
        if (index >= 0)
            items.set(index, updatedItem);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
