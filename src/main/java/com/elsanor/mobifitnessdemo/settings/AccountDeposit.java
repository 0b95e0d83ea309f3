package com.elsanor.mobifitnessdemo.settings;

/**
 * One deposit account of the customer (regular money or bonus money). Stored as a Gson list in the
 * serialized-model row with id 3. Equality uses all four fields.
 */
public class AccountDeposit {

    private final String id;
    private final String name;
    /**
     * Balance as text, e.g. "1500.0".
     */
    private final String balance;
    @AccountDepositType
    private final String type;

    public AccountDeposit(String id, String name, String balance, @AccountDepositType String type) {
        this.id = id;
        this.name = name;
        this.balance = balance;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * The balance without its fraction, e.g. 1500 for "1500.99".
     */
    public int getBalanceAsInt() {
        return (int) Float.parseFloat(balance);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountDeposit that = (AccountDeposit) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (balance != null ? !balance.equals(that.balance) : that.balance != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (balance != null ? balance.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
