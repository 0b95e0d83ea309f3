/*
 * Describes one navigation menu entry as an action, a title, a priority and a flag marking it as a
 * main entry. An entry is built either directly or from a parsed menu settings object. Two entries
 * count as equal when their actions match, and sorting puts higher priorities first.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;
import com.elsanor.mobifitnessdemo.database.NavigationActionInfo;

public class NavigationItem implements Comparable {

    /**
     * Shared entries with an empty title and priority 0, both flagged as main; they differ only in
     * their action.
     */
    public static final NavigationItem ITEM_HOME = new NavigationItem("home", "", 0, true);
    public static final NavigationItem ITEM_NONE = new NavigationItem("none", "", 0, true);

    private final @NavigationActionInfo.Action String action;
    private final String title;
    private final int priority;
    private final boolean isMain;

    public NavigationItem(@NavigationActionInfo.Action String action, String title, int priority, boolean isMain) {
        this.action = action;
        this.title = title;
        this.priority = priority;
        this.isMain = isMain;
    }

    public NavigationItem(FranchiseSettingsJson.MenuJson menuJson, boolean isMain) {
        // The action name from the settings is passed through the lookup, so the stored action can
        // differ from the raw text.
        this.action = NavigationActionInfo.getActionByName(menuJson.action);
        this.title = menuJson.title;
        // A missing priority in the settings becomes 0, which sorts after any positive priority.
        this.priority = menuJson.priority == null ? 0 : menuJson.priority;
        this.isMain = isMain;
    }

    @NavigationActionInfo.Action
    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isMain() {
        return isMain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NavigationItem that = (NavigationItem) o;

        // Only the action is compared, so two entries with the same action but different titles or
        // priorities are equal and collapse in sets and maps.
        return getAction().equals(that.getAction());
    }

    @Override
    public int hashCode() {
        return getAction().hashCode();
    }

    // Higher priority first; equal priorities are ordered by title
    @Override
    public int compareTo(Object another) {
        // Any object that is not an entry compares as greater, so the entry sorts before it.
        if (!(another instanceof NavigationItem))
            return -1;
        NavigationItem anotherItem = (NavigationItem) another;
        // Example: priorities 5 and 3 give 3 - 5 = -2, so the entry with 5 comes first; with equal
        // priorities, "Clubs" sorts before "Schedule".
        return priority == anotherItem.priority ? title.compareTo(anotherItem.title) : anotherItem.priority - priority;
    }
}
