package com.elsanor.mobifitnessdemo.api.models;

/**
 * One debt entry. time is an ISO date-time string. The deposit may come as a nested
 * depositAccount or only as its depositId.
 */
public class DebtDetailsJson {
    public String id;
    public String time;
    public String operation;
    public Float cost;
    public AccountDepositJson depositAccount;
    public String depositId;

    public DebtDetailsJson(String id, String time, String operation, float cost, AccountDepositJson depositAccount) {
        this.id = id;
        this.time = time;
        this.operation = operation;
        this.cost = cost;
        this.depositAccount = depositAccount;
    }
}
