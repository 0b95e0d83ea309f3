/*
 * Holds the account's settings: card, locale, balance, default club, edit permission and a
 * Customer that carries most profile data. Instances come from the server JSON constructor or from
 * newInstance, which fills in an empty customer and balance. Profile getters and setters delegate
 * to the Customer, and getCustomer builds one from the deprecated flat fields when none is set, so
 * those fields serve only as input to that migration. Loyalty status is derived by comparing the
 * balance's total credits with the franchise's status thresholds.
 */
package com.elsanor.mobifitnessdemo.settings;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.api.models.Balance;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.models.settings.AccountSettingsJson;
import com.elsanor.mobifitnessdemo.api.models.settings.Status;

public class AccountSettings {

    public static final long ID = 1;

    private String card2;

    private String locale;
    private Balance balance;
    private Long defaultClubId;
    private Customer customer;
    private Boolean editAllowed;
    private String consultantName;

    /**
     * The deprecated fields are read only by migrateCustomerData.
     */
    @Deprecated
    private String card;
    @Deprecated
    private String phone;
    @Deprecated
    private int age;
    @Deprecated
    private float weight;
    @Deprecated
    private int height;
    @Deprecated
    private float desiredWeight;
    @Deprecated
    private boolean loggedIn;
    @Deprecated
    private NotificationType notificationType;
    @Deprecated
    private String userName;

    public AccountSettings() {
    }

    /**
     * A null club gives a null default club id; balance and customer are wrapped in new model
     * objects, and consultantName is left unset.
     */
    public AccountSettings(AccountSettingsJson json) {
        setCard2(json.card);
        setDefaultClubId(json.club == null ? null : json.club.id);
        setEditAllowed(json.editAllowed);
        setBalance(new Balance(json.balance));
        setCustomer(new Customer(json.customer));
        setLocale(json.locale);
    }

    /**
     * Replaces any existing customer; the old userName becomes the customer's first name.
     */
    public void migrateCustomerData() {
        customer = new Customer();
        customer.setCard(card);
        customer.setPhone(phone);
        customer.setAge(age);
        customer.setWeight(weight);
        customer.setHeight(height);
        customer.setDesiredWeight(desiredWeight);
        customer.setNotificationType(notificationType);
        customer.setFirstName(userName);
    }

    /**
     * Sets the notification type through the customer, so the customer must be assigned before
     * that call.
     */
    public static AccountSettings newInstance() {
        AccountSettings settings = new AccountSettings();
        settings.setCustomer(new Customer());
        settings.setBalance(new Balance());
        settings.setNotificationType(NotificationType.USER_SCHEDULE);
        return settings;
    }

    public String getCard() {
        return getCustomer().getCard();
    }

    public void setCard(String card) {
        getCustomer().setCard(card);
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    /**
     * Joins last, first and middle names with single spaces, skipping empty parts; for last name
     * L, first F and an empty middle it gives "L F". A null last name yields "" even when other
     * names are set.
     */
    public String getUserName() {
        return getCustomer().getLastName() == null ? "" :
                getCustomer().getLastName()
                        + (TextUtils.isEmpty(getCustomer().getFirstName()) ? "" : (" " + getCustomer().getFirstName()))
                        + (TextUtils.isEmpty(getCustomer().getMiddleName()) ? "" : (" " + getCustomer().getMiddleName()));
    }


    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getPhone() {
        return getCustomer().getPhone();
    }

    public void setPhone(String phone) {
        getCustomer().setPhone(phone);
    }

    /**
     * Empty text when the credits reach no status threshold.
     */
    public String getCurrentStatusText(FranchiseSettings franchise) {
        Status status = getCurrentStatus(franchise);
        return status == null ? "" : status.getTitle();
    }

    public Long getDefaultClubId () {
        return defaultClubId;
    }

    public void setDefaultClubId (Long defaultClubId) {
        this.defaultClubId = defaultClubId;
    }

    /**
     * Keeps the last status whose threshold the credits reach, so with thresholds 0, 100 and 500
     * listed in that order and 250 credits it returns the 100 status. Null when the credits are
     * below every threshold; balance must be non-null.
     */
    public Status getCurrentStatus(FranchiseSettings franchise) {
        Status res = null;
        int credits = balance.getTotalCredits();
        for (Status status : franchise.getStatuses()) {
            if (credits >= status.getTotalCredits()) {
                res = status;
            }
        }
        return res;
    }

    /**
     * Returns the first status whose threshold exceeds the credits: with thresholds 0, 100 and 500
     * and 250 credits it returns the 500 status, and null once every threshold is reached.
     */
    public Status getNextStatus(FranchiseSettings franchise) {
        if (franchise.getStatuses().isEmpty()) return null;
        Status res = null;
        int credits = balance.getTotalCredits();
        for (Status status : franchise.getStatuses()) {
            if (credits < status.getTotalCredits()) {
                res = status;
                break;
            }
        }
        return res;
    }

    public NotificationType getNotificationType() {
        return getCustomer().getNotificationType();
    }

    public void setNotificationType(NotificationType notificationType) {
        getCustomer().setNotificationType(notificationType);
    }

    public int getAge() {
        return getCustomer().getAge();
    }

    public void setAge(int age) {
        getCustomer().setAge(age);
    }

    public float getWeight() {
        return getCustomer().getWeight();
    }

    public void setWeight(float weight) {
        getCustomer().setWeight(weight);
    }

    public int getHeight() {
        return getCustomer().getHeight();
    }

    public void setHeight(int height) {
        getCustomer().setHeight(height);
    }

    public float getDesiredWeight() {
        return getCustomer().getDesiredWeight();
    }

    public void setDesiredWeight(float desiredWeight) {
        getCustomer().setDesiredWeight(desiredWeight);

    }

    public boolean isLoggedIn() {
        return getCustomer().isLoggedIn();
    }

    /**
     * An empty or null card2 is reported as "PF".
     */
    public String getCard2() {
        return !TextUtils.isEmpty(card2) ? card2 : "PF";
    }

    public void setCard2(String card2) {
        this.card2 = card2;
    }

    /**
     * A null customer is rebuilt from the deprecated fields, so the delegating getters and setters
     * never dereference null here.
     */
    public Customer getCustomer() {
        if (customer == null) {
            migrateCustomerData();
        }
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer.ExternalStatus getExternalStatus() {
        return getCustomer().getExternalStatus();
    }

    /**
     * Boxed, so it stays null when never set, for example after newInstance.
     */
    public Boolean isEditAllowed() {
        return editAllowed;
    }

    public void setEditAllowed (Boolean editAllowed) {
        this.editAllowed = editAllowed;
    }



    public void setEventRatingList() {}
}
