/*
 * An immutable snapshot of a purchased service kit, built in a single pass from
 * ActiveServiceDetailsJson. ISO date strings become Joda DateTime values, or stay null when
 * absent. Missing counters become 0, and the type and status strings are mapped to ActiveService
 * enums with fallback values. Each nested service JSON is wrapped as an ActiveService in
 * includedServices, which is never null.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.ActiveServiceJson;
import com.elsanor.mobifitnessdemo.api.network.json.ActiveServiceDetailsJson;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ServiceKit {

    private final String id;

    private final String title;

    private final ActiveService.ServiceType type;

    private final ActiveService.ServiceStatus status;

    /**
     * Null when the JSON had no matching date; callers must check before using it.
     */
    private final DateTime kitStartDate;

    private final DateTime kitEndDate;

    private final DateTime currentStatusStartAt;

    private final DateTime currentStatusEndAt;

    /**
     * The five counters below are set to 0 when absent from the JSON, so their getters never
     * return null.
     */
    private final Integer freezeAllowedTotal;

    private final Integer freezeAllowed;

    private final Integer freezeMinimum;

    private final Integer totalGuestVisit;

    private final Integer balanceGuestVisit;

    /**
     * An empty list, not null, when the JSON lists no services.
     */
    private final List<ActiveService> includedServices;

    @Deprecated
    private final String firstActivationDate;

    public ServiceKit(ActiveServiceDetailsJson activeServiceDetailsJson) {
        id = activeServiceDetailsJson.id;
        title = activeServiceDetailsJson.title;
        type = getTypeFromString(activeServiceDetailsJson.type);
        status = getStatusFromString(activeServiceDetailsJson.status);

        // DateTime.parse accepts ISO-8601 text; a null string leaves the field null instead of
        // being parsed.
        kitStartDate = (activeServiceDetailsJson.activeDate == null)
                ? null : DateTime.parse(activeServiceDetailsJson.activeDate);
        kitEndDate = (activeServiceDetailsJson.endDate == null)
                ? null : DateTime.parse(activeServiceDetailsJson.endDate);

        currentStatusStartAt = (activeServiceDetailsJson.startStatusDate == null)
                ? null : DateTime.parse(activeServiceDetailsJson.startStatusDate);
        currentStatusEndAt = (activeServiceDetailsJson.statusDate == null)
                ? null : DateTime.parse(activeServiceDetailsJson.statusDate);

        // intValue() narrows whatever numeric type the JSON field holds, so a fractional value
        // loses its fraction.
        freezeAllowedTotal = activeServiceDetailsJson.totalFrozen == null
                ? 0 : activeServiceDetailsJson.totalFrozen.intValue();
        freezeAllowed = activeServiceDetailsJson.balanceFrozen == null
                ? 0 : activeServiceDetailsJson.balanceFrozen.intValue();
        freezeMinimum = activeServiceDetailsJson.minFrozenCount == null
                ? 0 : activeServiceDetailsJson.minFrozenCount.intValue();
        totalGuestVisit = activeServiceDetailsJson.totalGuestVisit == null
                ? 0 : activeServiceDetailsJson.totalGuestVisit.intValue();
        balanceGuestVisit = activeServiceDetailsJson.balanceGuestVisit == null
                ? 0 : activeServiceDetailsJson.balanceGuestVisit.intValue();

        if (activeServiceDetailsJson.services != null) {
            // Sized to the JSON list, since exactly one ActiveService is added per entry.
            includedServices = new ArrayList<>(activeServiceDetailsJson.services.size());
            for (ActiveServiceJson serviceJson : activeServiceDetailsJson.services) {
                includedServices.add(new ActiveService(serviceJson));
            }
        } else {
            includedServices = new ArrayList<>(0);
        }

        // Copied as raw text from endStatusDate without parsing.
        firstActivationDate = activeServiceDetailsJson.endStatusDate;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ActiveService.ServiceType getType() {
        return type;
    }

    public ActiveService.ServiceStatus getStatus() {
        return status;
    }

    @Deprecated()
    public String getFirstActivationDate() {
        return firstActivationDate;
    }

    public DateTime getKitEndDate() {
        return kitEndDate;
    }

    public DateTime getKitStartDate() {
        return kitStartDate;
    }

    public DateTime getCurrentStatusStartAt() {
        return currentStatusStartAt;
    }

    public DateTime getCurrentStatusEndAt() {
        return currentStatusEndAt;
    }

    public Integer getFreezeAllowedTotal() {
        return freezeAllowedTotal;
    }

    public Integer getFreezeAllowed() {
        return freezeAllowed;
    }

    public Integer getFreezeMinimum() {
        return freezeMinimum;
    }

    public Integer getTotalGuestVisit() {
        return totalGuestVisit;
    }

    public Integer getBalanceGuestVisit() {
        return balanceGuestVisit;
    }

    public List<ActiveService> getIncludedServices() {
        return includedServices;
    }


    /**
     * Case-sensitive exact match; any other string maps to NO_TYPE.
     */
    private ActiveService.ServiceType getTypeFromString(String typeFromString) {
        switch (typeFromString) {
            case "Membership":
                return ActiveService.ServiceType.MEMBERSHIP;
            case "Package":
                return ActiveService.ServiceType.PACKAGE;
            case "Service":
                return ActiveService.ServiceType.SERVICE;
            default:
                return ActiveService.ServiceType.NO_TYPE;
        }
    }

    /**
     * Case-sensitive; unmatched strings fall out of the switch and return NO_STATUS.
     */
    private ActiveService.ServiceStatus getStatusFromString(String statusFromString) {
        switch (statusFromString) {
            case "Active":
                return ActiveService.ServiceStatus.ACTIVE;
            case "NotActive":
                return ActiveService.ServiceStatus.NOT_ACTIVE;
            case "Locked":
                return ActiveService.ServiceStatus.LOCKED;
            case "Closed":
                return ActiveService.ServiceStatus.CLOSED;
            case "Frozen":
                return ActiveService.ServiceStatus.FROZEN;
        }
        return ActiveService.ServiceStatus.NO_STATUS;
    }

}
