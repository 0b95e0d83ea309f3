/*
 * Holds the known navigation action names and a table saying whether each action needs
 * authentication. addItem fills the table from franchise settings items and clear empties it.
 * getInfo answers per action, falling back to a shared entry with authNeeded false for any action
 * never added. getActionByName maps arbitrary strings to one of the constants, with NONE for
 * anything unrecognised.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseSettingsJson;

import java.util.HashMap;

public class NavigationActionInfo {
    /**
     * Action strings, compared exactly and case-sensitively by getActionByName and used as keys in
     * itemsMap.
     */
    public static final String HOME = "home";
    public static final String TIMETABLE = "timetable";
    public static final String MY_SCHEDULE = "myschedule";
    public static final String PERSONAL_TRAINING = "personaltraining";
    public static final String SALON_RESERVE_RECORDINGS = "salon";
    public static final String SALON_MY_RECORDINGS = "mybookings";
    public static final String SALON_STAFFS = "staff";
    public static final String CLUBS = "clubs";
    public static final String MEMBERSHIP = "membership";
    public static final String PROFILE = "profile";
    public static final String FEEDBACK = "feedback";
    public static final String CALL = "call";
    public static final String POINTS = "points";
    public static final String ACHIEVEMENTS = "achievements";
    public static final String HOW_TO_GET_POINTS = "howtogetpoints";
    public static final String PRIZES = "prizes";
    public static final String INSTRUCTORS = "instructors";
    public static final String CUSTOM_PAGE_1 = "custompage";
    public static final String CUSTOM_PAGE_2 = "custompage2";
    public static final String CUSTOM_PAGE_3 = "custompage3";
    public static final String SHOPPING = "shopping";
    public static final String MY_WELLNESS_CLOUD = "mywellnesscloud";
    public static final String LIFE_FITNESS = "lfconnect";
    public static final String REFERRAL_PROGRAM = "referralprogram";
    public static final String NEWS = "news";
    public static final String NONE = "none";
    public static final String NOTIFICATIONS = "notifications";
    public static final String ABOUT_APP = "about_app";
    public static final String WELCOME_SCREEN = "welcome_screen";

    /**
     * Shared fallback returned by getInfo for unknown actions. Its only field is final, so one
     * instance can be handed to every caller.
     */
    private static final Item SIMPLE_ITEM = new Item(false);

    /**
     * Maps an action name to its auth requirement. There is at most one entry per action, and the
     * last one added wins.
     */
    private HashMap<String, Item> itemsMap = new HashMap<>();

    public NavigationActionInfo() {
    }

    /**
     * Replaces any earlier entry for the same action, so repeated settings items leave only the
     * last authNeeded value. A null action becomes a null key, which HashMap allows.
     */
    public void addItem(FranchiseSettingsJson.NavigationItemInfoJson itemInfo) {
        if (itemsMap.containsKey(itemInfo.action)) {
            itemsMap.remove(itemInfo.action);
        }
        itemsMap.put(itemInfo.action, new Item(itemInfo.authNeeded));
    }

    /**
     * Returns the stored item or SIMPLE_ITEM, never null. An action missing from settings is
     * therefore treated as not needing authentication, e.g. "news" never added gives authNeeded
     * false.
     */
    public Item getInfo(@Action String action) {
        return itemsMap.containsKey(action) ? itemsMap.get(action) : SIMPLE_ITEM;
    }

    /**
     * Empties the table; until items are added again, every action gets SIMPLE_ITEM.
     */
    public void clear() {
        itemsMap.clear();
    }

    /**
     * Normalises a string to one of the constants. Each constant except NONE has its own case, so
     * every constant maps to itself. Null, unknown or differently cased input, e.g. "Home", yields
     * NONE.
     */
    @Action
    public static String getActionByName(String action) {
        if (action == null) {
            return NavigationActionInfo.NONE;
        }
        switch (action) {
            case HOME:
                return HOME;
            case TIMETABLE:
                return TIMETABLE;
            case MY_SCHEDULE:
                return MY_SCHEDULE;
            case PERSONAL_TRAINING:
                return PERSONAL_TRAINING;
            case SALON_RESERVE_RECORDINGS:
                return SALON_RESERVE_RECORDINGS;
            case SALON_MY_RECORDINGS:
                return SALON_MY_RECORDINGS;
            case SALON_STAFFS:
                return SALON_STAFFS;
            case CLUBS:
                return CLUBS;
            case MEMBERSHIP:
                return MEMBERSHIP;
            case PROFILE:
                return PROFILE;
            case FEEDBACK:
                return FEEDBACK;
            case CALL:
                return CALL;
            case POINTS:
                return POINTS;
            case HOW_TO_GET_POINTS:
                return HOW_TO_GET_POINTS;
            case PRIZES:
                return PRIZES;
            case INSTRUCTORS:
                return INSTRUCTORS;
            case SHOPPING:
                return SHOPPING;
            case CUSTOM_PAGE_1:
                return CUSTOM_PAGE_1;
            case CUSTOM_PAGE_2:
                return CUSTOM_PAGE_2;
            case CUSTOM_PAGE_3:
                return CUSTOM_PAGE_3;
            case REFERRAL_PROGRAM:
                return REFERRAL_PROGRAM;
            case NEWS:
                return NEWS;
            case ACHIEVEMENTS:
                return ACHIEVEMENTS;
            case NOTIFICATIONS:
                return NOTIFICATIONS;
            case ABOUT_APP:
                return ABOUT_APP;
            case MY_WELLNESS_CLOUD:
                return MY_WELLNESS_CLOUD;
            case LIFE_FITNESS:
                return LIFE_FITNESS;
            case WELCOME_SCREEN:
                return WELCOME_SCREEN;
            default:
                return NONE;
        }
    }

    /**
     * Marker for strings meant to hold one of the action constants. It declares no members, and
     * nothing shown here enforces it.
     */
    public @interface Action {
    }

    /**
     * Per-action entry carrying the authNeeded flag copied from a franchise settings item.
     */
    public static class Item {

        public final boolean authNeeded;

        public Item(boolean authNeeded) {
            this.authNeeded = authNeeded;
        }

    }

}
