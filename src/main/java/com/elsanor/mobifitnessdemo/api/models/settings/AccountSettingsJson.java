/*
 * Plain data holder for account settings: phone, customer profile, balance, club, status, locale,
 * card, edit permission and the events waiting for a rating. Nested classes hold the customer,
 * club and rating entries. The notification type is stored as an int and is only exposed as a
 * NotificationType.
 */
package com.elsanor.mobifitnessdemo.api.models.settings;

import com.elsanor.mobifitnessdemo.api.models.NotificationType;

import java.util.List;

public class AccountSettingsJson {
    public String phone;
    public CustomerInfoJson customer;
    public BalanceJson balance;
    public ClubSimple club;
    public Status status;
    public String locale;
    public String card;
    public Boolean editAllowed;
    public List<EventRatingJson> eventsToRate;

    private int notificationsType;

    /**
     * Maps the raw int through NotificationType.fromRestName. When that returns null it falls back
     * to USER_SCHEDULE, so callers never receive null.
     */
    public NotificationType getNotificationType() {
        NotificationType type = NotificationType.fromRestName(notificationsType);
        return type != null ? type : NotificationType.USER_SCHEDULE;
    }

    public static class CustomerInfoJson {
        public String additionalPhone;
        public String phone;
        public String externalClientID;
        public String firstName;
        public String residencePlace;
        public String email;
        public String middleName;
        public String lastName;
        public Integer gender;
        public String birthday;
        public String card;
        public String customerHash;
        public Float accountBalance;
        public String externalStatus;
        public String passportSeries;
        public String passportNumber;
        public String passportDate;
        public String passportPlace;
        public String promoCode;
        public String promoCodeImage;
        public String carNumber;
        public String login;
    }

    public static class ClubSimple {
        public Long id;
        public String title;
        public String timezone;
        public String externalBaseId;
        public String externalId;
    }

    public static class EventRatingJson {
        public String eventId;
        public String title;
        public String trainerTitle;
        public String startDate;
    }
}
