package com.elsanor.mobifitnessdemo.database;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Which workout types the trainer list is narrowed to, stored per club in Prefs through Gson.
 * Every known workout type id is kept with its chosen flag, so the count of known types survives a
 * save even when none is chosen. "Unspecified" is the all-trainers choice: while it is on and every
 * type is chosen, the filter does not narrow the list.
 */
public class TrainerFilter {

    private HashMap<String, Boolean> groups = new HashMap<>();
    private boolean unspecifiedEnabled = true;

    public TrainerFilter() {
    }

    /**
     * Every given workout type starts chosen.
     */
    public TrainerFilter(HashSet<String> allGroupIds) {
        for (String id : allGroupIds) {
            groups.put(id, true);
        }
    }

    public boolean isEnabled() {
        return !unspecifiedEnabled || groups.containsValue(false);
    }

    /**
     * The chosen workout type ids.
     */
    public Set<String> getGroups() {
        Set<String> chosen = new HashSet<>();
        for (Map.Entry<String, Boolean> entry : groups.entrySet()) {
            if (entry.getValue()) {
                chosen.add(entry.getKey());
            }
        }
        return chosen;
    }

    /**
     * Number of known workout types, chosen or not.
     */
    public int getGroupCount() {
        return groups.size();
    }

    public boolean containsGroup(String id) {
        return Boolean.TRUE.equals(groups.get(id));
    }

    public void toggleGroup(String id) {
        groups.put(id, !containsGroup(id));
    }

    /**
     * Chooses exactly the given ids among the known types; an empty set clears every choice.
     */
    public void onAllWorkoutTypesChosen(HashSet<String> ids) {
        for (String id : groups.keySet()) {
            groups.put(id, ids.contains(id));
        }
    }

    public boolean isUnspecifiedEnabled() {
        return unspecifiedEnabled;
    }

    public void setUnspecifiedEnabled(boolean unspecifiedEnabled) {
        this.unspecifiedEnabled = unspecifiedEnabled;
    }
}
