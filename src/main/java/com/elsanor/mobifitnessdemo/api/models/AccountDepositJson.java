package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.settings.AccountDepositType;

/**
 * A deposit account of the customer as the server sends it. balance is boxed, so a missing key
 * stays null.
 */
public class AccountDepositJson {
    public String id;
    public String name;
    public Float balance;
    @AccountDepositType
    public String type;

    public AccountDepositJson(String id, String name, Float balance, @AccountDepositType String type) {
        this.id = id;
        this.name = name;
        this.balance = balance;
        this.type = type;
    }
}
