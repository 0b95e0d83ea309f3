/*
 * Maps service and kit state to display text and simple checks. It covers localized status titles,
 * a status line with an optional date, the days left until a kit ends, and whether a freeze may be
 * offered. getStatusToText builds on getStatusTitle and adds the date that suits each status.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.database.ServiceKit;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ServiceKitLogic extends BaseLogic {

    /**
     * Each known status maps to a localized string resource, and any other value falls through to
     * a fixed literal.
     */
    public static String getStatusTitle(ActiveService.ServiceStatus status){
        switch (status){
            case ACTIVE:
                return getAppContext().getString(R.string.active_service_status_active);
            case NOT_ACTIVE:
                return getAppContext().getString(R.string.active_service_status_not_active);
            case FROZEN:
                return getAppContext().getString(R.string.active_service_status_frozen);
            case LOCKED:
                return getAppContext().getString(R.string.active_service_status_locked);
            case CLOSED:
                return getAppContext().getString(R.string.active_service_status_closed);
        }
        return "Не известный статус";
    }

    /**
     * Returns null unless both the start and end dates exist, although only the end date is used.
     * The result counts whole days from now: an end 2.5 days ahead gives 2, and an end already
     * past gives zero or a negative number.
     */
    public static Integer getEndsWithinDays(ServiceKit activeService){
        if (activeService.getKitEndDate() == null || activeService.getKitStartDate() == null){
            return null;
        }
        return Days.daysBetween(DateTime.now(), activeService.getKitEndDate()).getDays();
    }

    public static boolean isStatusPositive(ActiveService.ServiceStatus status) {
        // Only ACTIVE counts as positive, and a null status gives false rather than an error.
        return status != null && status.equals(ActiveService.ServiceStatus.ACTIVE);
    }

    public static boolean isFreezeAllowed(ServiceKit activeService) {
        // A freeze needs a kit that has started and either has no end date or ends in the future,
        // positive total and remaining freeze allowances, and ACTIVE status. A null value in
        // either counter blocks the freeze.
        return activeService.getKitStartDate() != null
                && activeService.getKitStartDate().isBeforeNow()
                && (activeService.getKitEndDate() == null || activeService.getKitEndDate().isAfterNow())
                && activeService.getFreezeAllowedTotal() != null
                && activeService.getFreezeAllowedTotal() > 0
                && activeService.getFreezeAllowed() != null
                && activeService.getFreezeAllowed() > 0
                && ActiveService.ServiceStatus.ACTIVE.equals(activeService.getStatus());
    }

    public static String getStatusToText(ActiveService activeService) {
        String statusTitle = getStatusTitle(activeService.getStatus());
        // ACTIVE and CLOSED append the end date and FROZEN appends the status date, each through
        // the same until template. When that date is missing, or for any other status, only the
        // title is returned.
        switch (activeService.getStatus()){
            case ACTIVE:{
                if (activeService.getEndDate() != null){
                    return statusTitle + " " + getAppContext().
                            getString(R.string.active_service_status_until_template, TimeUtils.getDayMonthYear(activeService.getEndDate()));
                }
                else return statusTitle;
            }
            case FROZEN: {
                if (activeService.getStatusDate()!= null){
                    return statusTitle + " " + getAppContext().
                            getString(R.string.active_service_status_until_template, TimeUtils.getDayMonthYear(activeService.getStatusDate()));
                }
                return statusTitle;
            }
            case CLOSED: {
                if (activeService.getEndDate() != null){
                    return statusTitle + " " + getAppContext().
                            getString(R.string.active_service_status_until_template, TimeUtils.getDayMonthYear(activeService.getEndDate()));
                }
                return statusTitle;
            }
            default: return statusTitle;
        }
    }
}
