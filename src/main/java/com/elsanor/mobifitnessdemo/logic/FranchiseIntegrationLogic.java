/*
 * Finds which of a franchise's integrations serves a given navigation action. A fixed table turns
 * the action id into an integration id, and the franchise's integrations are then searched for
 * that id. The Franchise overload only unwraps the collection, so both entry points share one
 * lookup and return null on any miss.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.api.models.Franchise;
import com.elsanor.mobifitnessdemo.database.NavigationActionInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class FranchiseIntegrationLogic extends BaseLogic {

    /**
     * Maps a navigation action id to an integration id; it has two entries and an action absent
     * from it never resolves.
     */
    private static final Map<String, String> map = new LinkedHashMap<>();
    static {
        map.put("mywellnesscloud", "mvc");
        map.put("lfconnect", "lifefitness");
    }

    public static Franchise.Integration getIntegration(Franchise franchise, @NavigationActionInfo.Action String actionId) {
        return getIntegration(franchise != null ? franchise.getIntegrations() : null, actionId);
    }

    /**
     * Null or empty integrations, a null action, or an action with no table entry gives null;
     * otherwise the first integration whose id matches is returned.
     */
    public static Franchise.Integration getIntegration(Collection<Franchise.Integration> integrations, @NavigationActionInfo.Action String actionId) {
        if (integrations == null || integrations.isEmpty() || actionId == null) {
            return null;
        }

        String integrationId = map.get(actionId);
        if (integrationId == null) {
            return null;
        }

        for (Franchise.Integration integration : integrations) {
            // The id comparison ignores case, so an integration id in any mix of upper and lower
            // case matches the table value.
            if (integrationId.equalsIgnoreCase(integration.getId().toLowerCase())) {
                return integration;
            }
        }

        return null;
    }

}
