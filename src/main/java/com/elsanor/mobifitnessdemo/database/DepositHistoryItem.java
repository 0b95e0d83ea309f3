/*
 * Stores one deposit-account history entry (time, operation, cost and owning deposit id) as an
 * ORMLite table row. It is filled either from a deposit history JSON item, with the deposit id
 * passed in separately, or from a debt details JSON object that carries the id itself.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.DebtDetailsJson;
import com.elsanor.mobifitnessdemo.api.models.DepositHistoryItemJson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class DepositHistoryItem {

    /**
     * Column names for queries. They equal the field names depositId and time, which ORMLite uses
     * as column names when none is given, so renaming those fields breaks these constants.
     */
    public static final String COLUMN_DEPOSIT_ID = "depositId";
    public static final String COLUMN_TIME = "time";

    @DatabaseField(generatedId = true)
    private long _id;

    @DatabaseField(useGetSet = true)
    private String time;

    @DatabaseField(useGetSet = true)
    private String operation;

    @DatabaseField(useGetSet = true)
    private Float cost;

    @DatabaseField(useGetSet = true)
    private String depositId;

    /**
     * No-argument constructor that ORMLite needs to create instances when it loads rows.
     */
    public DepositHistoryItem() {
    }

    public DepositHistoryItem(String depositId, DepositHistoryItemJson json) {
        this.depositId = depositId;
        this.time = json.time;
        this.operation = json.operation;
        // A missing cost is stored as 0, so rows built by this constructor never hold a null cost;
        // the debt constructor below copies cost as given.
        this.cost = json.cost == null ? 0.0F : json.cost.floatValue();
    }

    public DepositHistoryItem(DebtDetailsJson debtDetailsJson) {
        this.time = debtDetailsJson.time;
        this.operation = debtDetailsJson.operation;
        this.cost = debtDetailsJson.cost;
        // The nested deposit account's id wins; the flat depositId is used only when
        // depositAccount is null.
        depositId = debtDetailsJson.depositAccount != null ? debtDetailsJson.depositAccount.id : debtDetailsJson.depositId;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOperation() {
        return this.operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Float getCost() {
        return this.cost;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }

    public String getDepositId() {
        return this.depositId;
    }

    public void setDepositId(String depositId) {
        this.depositId = depositId;
    }

    @Override
    public String toString() {
        return "DepositHistoryItem{" +
                "_id='" + _id + '\'' +
                ", time='" + time + '\'' +
                ", operation='" + operation + '\'' +
                ", cost=" + cost +
                ", depositId='" + depositId + '\'' +
                '}';
    }
}
