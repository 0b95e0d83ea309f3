/*
 * Converts per-locale start-screen button JSON into a map from locale key to ButtonInfo. Each
 * ButtonInfo pairs the action shown to anonymous users with the one shown to logged-in users.
 * Action names are normalized through NavigationActionInfo.getActionByName when each ActionInfo is
 * built.
 */
package com.elsanor.mobifitnessdemo.settings;

import com.elsanor.mobifitnessdemo.api.models.settings.StartButtonsInfoJson;
import com.elsanor.mobifitnessdemo.database.NavigationActionInfo;

import java.util.HashMap;
import java.util.Map;

public class StartButtonsInfo {

    public static final String POSITION_TOP = "button1";
    public static final String POSITION_MIDDLE = "button2";
    public static final String POSITION_BOTTOM = "button3";

    private final Map<String, ButtonInfo> localeButtonMap = new HashMap<>();

    /**
     * A null or empty input leaves the map empty; otherwise each entry's conversion is delegated
     * to StartButtonsInfoJson.getButtonInfo.
     */
    StartButtonsInfo(Map<String, StartButtonsInfoJson> locales) {
        if (locales == null || locales.isEmpty()) {
            return;
        }

        for (Map.Entry<String, StartButtonsInfoJson> local : locales.entrySet()) {
            localeButtonMap.put(local.getKey(), local.getValue().getButtonInfo());
        }
    }

    /**
     * Returns the internal map itself, so changes made by callers affect this object.
     */
    public Map<String, ButtonInfo> getButtonInfoForLocale() {
        return localeButtonMap;
    }

    public static class ButtonInfo {
        private ActionInfo authInfo;
        private ActionInfo anonymousInfo;

        /**
         * Takes the anonymous action first and the authenticated action second, the reverse of the
         * field order.
         */
        public ButtonInfo(ActionInfo anonymousInfo, ActionInfo authInfo) {
            this.authInfo = authInfo;
            this.anonymousInfo = anonymousInfo;
        }

        public ActionInfo getAuthInfo() {
            return authInfo;
        }

        public ActionInfo getAnonymousInfo() {
            return anonymousInfo;
        }
    }

    public static class ActionInfo {
        @NavigationActionInfo.Action
        private String actionType;
        private String actionLabel;

        public ActionInfo(String actionType, String actionLabel) {
            // Stores the action resolved by NavigationActionInfo.getActionByName, not the raw name
            // passed in.
            this.actionType = NavigationActionInfo.getActionByName(actionType);
            this.actionLabel = actionLabel;
        }

        @NavigationActionInfo.Action
        public String getActionType() {
            return actionType;
        }

        public String getActionLabel() {
            return actionLabel;
        }
    }
}
