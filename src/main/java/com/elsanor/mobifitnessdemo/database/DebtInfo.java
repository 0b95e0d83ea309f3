/*
 * Combines a debt overview and its detail entries into one total and a list of DebtDetailsItem.
 * The total is rounded up to a whole number, so 120.3 becomes 121, and a null total gives 0.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.DebtDetailsJson;
import com.elsanor.mobifitnessdemo.api.models.DebtOverviewJson;

import java.util.ArrayList;
import java.util.List;

public class DebtInfo {
    private final int totalDebt;
    private final List<DebtDetailsItem> debtList;

    public DebtInfo(DebtOverviewJson debtOverviewJson, List<DebtDetailsJson> debtDetailsJsons) {
        this.totalDebt = debtOverviewJson.debt == null ? 0 : Double.valueOf(Math.ceil(debtOverviewJson.debt)).intValue();
        // A null detail list yields an empty list, so getDebtList never returns null; it returns
        // the stored list itself, so callers can change its contents.
        if(debtDetailsJsons != null) {
            this.debtList = new ArrayList<>(debtDetailsJsons.size());
            for (DebtDetailsJson debtDetailsJson: debtDetailsJsons) {
                debtList.add(new DebtDetailsItem(debtDetailsJson));
            }
        } else {
            this.debtList = new ArrayList<>(0);
        }
    }

    public int getTotalDebt() {
        return totalDebt;
    }

    public List<DebtDetailsItem> getDebtList() {
        return debtList;
    }
}
