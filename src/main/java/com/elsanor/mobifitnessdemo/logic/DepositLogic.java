package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import org.joda.time.DateTime;

public class DepositLogic extends BaseLogic {

    private DepositLogic() {
    }

    public static String getTimeFromDate(DateTime date) {
        // A null date gives an empty string instead of an exception.
        return date != null ? TimeUtils.getDayMonthTimeAs24Hours(date) : "";
    }

    public static String getDayTitle(DateTime contextDate, DateTime itemDate) {
        // Null on either side gives an empty string. The same calendar date gives lowercase "today",
        // the calendar date one day before gives "yesterday", and anything else gives a full date.
        return contextDate != null && itemDate != null ? contextDate.toLocalDate().equals(itemDate.toLocalDate()) ? getAppContext().getString(R.string.today).toLowerCase() :
                contextDate.toLocalDate().minusDays(1).equals(itemDate.toLocalDate()) ? getAppContext().getString(R.string.yesterday).toLowerCase() :
                        TimeUtils.getDayWithMonthAndDayOfWeek(itemDate) : "";
    }
}
