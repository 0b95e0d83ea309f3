/*
 * Holds one debt line built from a DebtDetailsJson: id, time and operation strings, a cost, and an
 * optional deposit account. Every field can be changed through its setter. equals and hashCode
 * compare all five fields, so an item changed while stored in a hash-based collection may no
 * longer be found there.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.DebtDetailsJson;
import com.elsanor.mobifitnessdemo.settings.AccountDeposit;

public class DebtDetailsItem {

    private String id;
    private String time;
    private String operation;
    private Float cost;
    private AccountDeposit accountDeposit;

    /**
     * Copies values as given, so id, time, operation and cost may stay null; the account is built
     * only when the JSON has one, otherwise accountDeposit stays null.
     */
    public DebtDetailsItem(final DebtDetailsJson debtDetailsJson) {
        this.id = debtDetailsJson.id;
        this.time = debtDetailsJson.time;
        this.operation = debtDetailsJson.operation;
        this.cost = debtDetailsJson.cost;
        if(debtDetailsJson.depositAccount != null) {
            // The balance is passed to AccountDeposit as text: a null balance becomes "0", and any
            // other balance uses its toString form, so 12.5 becomes "12.5".
            this.accountDeposit = new AccountDeposit(
                    debtDetailsJson.depositAccount.id,
                    debtDetailsJson.depositAccount.name,
                    debtDetailsJson.depositAccount.balance == null ? "0" : debtDetailsJson.depositAccount.balance.toString(),
                    debtDetailsJson.depositAccount.type);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Float getCost() {
        return cost;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }

    public AccountDeposit getAccountDeposit() {
        return accountDeposit;
    }

    public void setAccountDeposit(AccountDeposit accountDeposit) {
        this.accountDeposit = accountDeposit;
    }

    /**
     * Two items are equal only when all five fields match, with two nulls counting as a match; the
     * account check relies on AccountDeposit.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DebtDetailsItem that = (DebtDetailsItem) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (time != null ? !time.equals(that.time) : that.time != null)
            return false;
        if (operation != null ? !operation.equals(that.operation) : that.operation != null)
            return false;
        if (cost != null ? !cost.equals(that.cost) : that.cost != null)
            return false;
        // The outer negation turns the usual mismatch test into a match test, so this returns true
        // only when the accounts agree under the same null rule.
        return !(accountDeposit != null ? !accountDeposit.equals(that.accountDeposit) : that.accountDeposit != null);
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals in the same order, counting each null as 0 and
        // multiplying by 31 before each addition, so equal items always hash the same.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (operation != null ? operation.hashCode() : 0);
        result = 31 * result + (cost != null ? cost.hashCode() : 0);
        result = 31 * result + (accountDeposit != null ? accountDeposit.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        return "DebtDetailsItem{" +
                "id='" + id + '\'' +
                ", time='" + time + '\'' +
                ", operation='" + operation + '\'' +
                ", cost=" + cost +
                ", accountDeposit=" + accountDeposit +
                '}';
    }
}
