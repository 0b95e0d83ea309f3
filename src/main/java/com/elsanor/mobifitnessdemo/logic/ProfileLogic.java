/*
 * Turns a customer profile into UI data: balance label and text, checks on each entered field,
 * copying edited values into a Customer, and working out which fields the customer scheme still
 * needs. InfoId names each profile field, and the same ids flow through checkField,
 * applyUpdatesToCustomer and getFieldsForRefilling. isCustomerDataUpdateRequired and
 * getFieldsForRefilling test the same thirteen required-field conditions, so when editing is
 * allowed the first is true exactly when the second returns a non-empty list. Error messages come
 * from string resources read through the application context.
 */
package com.elsanor.mobifitnessdemo.logic;

import android.text.TextUtils;
import android.util.Patterns;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.database.FieldCheckResult;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileLogic extends BaseLogic {

    private static final String TAG = "ProfileLogic";

    /**
     * A null balance picks the "unknown" title; any number, zero included, picks the normal title.
     */
    public static int getBalanceLabel(AccountSettings accountSettings) {
        return accountSettings.getCustomer().getAccountBalance() != null ? R.string.account_balance_title :
                R.string.account_balance_unknown_title;
    }

    /**
     * Pairs with getBalanceLabel: a null balance gives the "unknown" text; otherwise the price
     * helper formats the amount.
     */
    public static String getBalanceValue(AccountSettings accountSettings) {
        return accountSettings.getCustomer().getAccountBalance() == null ? getAppContext().getString(R.string.account_balance_unknown) :
                Utils.getHumanReadablePrice(accountSettings.getCustomer().getAccountBalance());
    }

    /**
     * Returns a failure that carries a localized message, or a success; any id not listed below,
     * CARD for example, always passes.
     */
    public static FieldCheckResult checkField(InfoId fieldId, String fieldText) {
        switch (fieldId) {
            // These six fields only have to be non-empty; any text at all is accepted.
            case LOGIN:
            case PASSWORD:
            case LAST_NAME:
            case FIRST_NAME:
            case PASS_CREATE_PLACE:
            case PASS_RES_PLACE:
                if (fieldText == null || fieldText.isEmpty()) {
                    return FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_field));
                } else {
                    return FieldCheckResult.onSuccess();
                }

            // These five fields get the same non-empty check as the group above.
            case CONSULTANT:
            case PASS_SERIES:
            case PASS_NUMBER:
            case CAR_NUMBER:
            case MIDDLE_NAME:
                if (fieldText == null || fieldText.isEmpty()) {
                    return FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_field));
                } else {
                    return FieldCheckResult.onSuccess();
                }


            // The two date fields use their own messages for empty input and do not check the date
            // format.
            case BIRTHDAY_FRAME:
                if (fieldText == null || fieldText.isEmpty()) {
                    return FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_date));
                } else {
                    return FieldCheckResult.onSuccess();
                }


            case PASS_DATE_FRAME:
                if (fieldText == null || fieldText.isEmpty()) {
                    return FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_password_create_date));
                } else {
                    return FieldCheckResult.onSuccess();
                }


            case PHONE_ADD:
            case PHONE:
                // An empty string fails the phone pattern, so an empty phone also gets the
                // empty-field message; a non-empty text that fails the pattern gets that same
                // message.
                if (fieldText == null || !Patterns.PHONE.matcher(fieldText).matches()) {
                    return FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_field));
                } else {
                    return FieldCheckResult.onSuccess();
                }

            // Empty email and badly formed email give two different messages; empty is tested
            // first.
            case EMAIL:
                if (fieldText == null || fieldText.isEmpty()) {
                    return FieldCheckResult.onFailure(getAppContext().getString(R.string.error_empty_field));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(fieldText).matches()) {
                    return FieldCheckResult.onFailure(getAppContext().getString(R.string.error_email_format));
                } else {
                    return FieldCheckResult.onSuccess();
                }


            case GENDER_SPINNER:
                // fieldText must be the exact name of a Customer.Gender constant, because
                // Enum.valueOf throws IllegalArgumentException for any other non-empty text; NONE
                // counts as not chosen.
                if (fieldText == null || fieldText.isEmpty() || Customer.Gender.NONE.equals(Customer.Gender.valueOf(fieldText))) {
                    return FieldCheckResult.onFailure(getAppContext().getString(R.string.choose_gender));
                } else {
                    return FieldCheckResult.onSuccess();
                }


        }

        return FieldCheckResult.onSuccess();
    }

    /**
     * Entries are applied in the map's iteration order, and each one goes through
     * applyUpdateToCustomer separately, so a null customer or key just skips that entry.
     */
    public static void applyUpdatesToCustomer(Customer customer, Map<InfoId, String> updatesMap) {
        for (Map.Entry<InfoId, String> entry : updatesMap.entrySet()) {
            applyUpdateToCustomer(customer, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Values are copied as given, so null or empty strings overwrite existing data; for
     * GENDER_SPINNER the value must be a non-null Gender constant name, or valueOf throws.
     */
    private static void applyUpdateToCustomer(Customer customer, InfoId key, String value) {
        if (customer != null && key != null) {
            switch (key) {
                case LAST_NAME:
                    customer.setLastName(value);
                    break;

                case FIRST_NAME:
                    customer.setFirstName(value);
                    break;

                case MIDDLE_NAME:
                    customer.setMiddleName(value);
                    break;

                case PASS_CREATE_PLACE:
                    customer.setPassportPlace(value);
                    break;

                case PASS_RES_PLACE:
                    customer.setResidencePlace(value);
                    break;

                case PASS_SERIES:
                    customer.setPassportSeries(value);
                    break;

                case PASS_NUMBER:
                    customer.setPassportNumber(value);
                    break;

                case CAR_NUMBER:
                    customer.setCarNumber(value);
                    break;

                case LOGIN:
                    customer.setLogin(value);
                    break;

                case PHONE_ADD:
                    customer.setAdditionalPhone(value);
                    break;

                case PHONE:
                    customer.setPhone(value);
                    break;

                case EMAIL:
                    customer.setEmail(value);
                    break;

                case BIRTHDAY_FRAME:
                    customer.setBirthday(value);
                    break;

                case PASS_DATE_FRAME:
                    customer.setPassportDate(value);
                    break;

                case GENDER_SPINNER:
                    customer.setGender(Customer.Gender.valueOf(value));
                    break;

                case CARD:
                    customer.setCard(value);
                    break;

                // Ids that have no Customer field, such as headers or CLUB_FRAME, are only logged
                // at debug level and change nothing.
                default: {
                    LogHelper.d(TAG, "No place in Customer for field " + key.name());
                }
            }

        }
    }


    /**
     * True only when editing is allowed, both the scheme and the customer exist, and at least one
     * field the scheme requires is empty; a gender of null or NONE counts as empty. Login and main
     * phone are not checked.
     */
    public static boolean isCustomerDataUpdateRequired(AccountSettings accountSettings, CustomerScheme customerScheme) {
        Customer customer = accountSettings.getCustomer();

        // A null edit flag counts as allowed.
        return (accountSettings.isEditAllowed() == null || accountSettings.isEditAllowed()) && customerScheme != null && customer != null &&
                (
                        (customerScheme.isFirstNameRequired() && TextUtils.isEmpty(customer.getFirstName()))
                                || (customerScheme.isLastNameRequired() && TextUtils.isEmpty(customer.getLastName()))
                                || (customerScheme.isMiddleNameRequired() && TextUtils.isEmpty(customer.getMiddleName()))
                                || (customerScheme.isGenderRequired() && (customer.getGender() == null || customer.getGender().equals(Customer.Gender.NONE)))
                                || (customerScheme.isBirthdayRequired() && TextUtils.isEmpty(customer.getBirthday()))
                                || (customerScheme.isCardRequired() && TextUtils.isEmpty(customer.getCard()))
                                || (customerScheme.isEmailRequired() && TextUtils.isEmpty(customer.getEmail()))
                                || (customerScheme.isPassportNumberRequired() && TextUtils.isEmpty(customer.getPassportNumber()))
                                || (customerScheme.isPassportDateRequired() && TextUtils.isEmpty(customer.getPassportDate()))
                                || (customerScheme.isPassportPlaceRequired() && TextUtils.isEmpty(customer.getPassportPlace()))
                                || (customerScheme.isResidencePlaceRequired() && TextUtils.isEmpty(customer.getResidencePlace()))
                                || (customerScheme.isAdditionalPhoneRequired() && TextUtils.isEmpty(customer.getAdditionalPhone()))
                                || (customerScheme.isCarNumberRequired() && TextUtils.isEmpty(customer.getCarNumber()))
                );
    }

    /**
     * Maps an input control id to the id of its label; for any other id, the id itself is its
     * label.
     */
    public static InfoId getLabelForId(InfoId fieldId) {

        switch (fieldId) {
            case BIRTHDAY_FRAME:
                return InfoId.BIRTHDAY_LABEL;
            case PASS_DATE_FRAME:
                return InfoId.PASS_DATE_LABEL;
            case GENDER_SPINNER:
                return InfoId.GENDER_LABEL;
            case CLUB_FRAME:
                return InfoId.CLUB_NAME;
            case CARD_FRAME:
                return InfoId.CARD;
            default:
                return fieldId;
        }
    }

    /**
     * Returns an ordered list for a refill form: a personal header followed by the missing
     * personal fields, then a passport header followed by the missing passport fields. Null
     * customer or scheme gives an empty list.
     */
    public static List<InfoId> getFieldsForRefilling(Customer customer, CustomerScheme scheme) {
        List<InfoId> fields = new ArrayList<>();

        if (customer == null || scheme == null) {
            return fields;
        }

        // The personal header is added only if at least one of the nine personal checks below will
        // add a field, so a section never appears with nothing under it.
        if (
                (scheme.isLastNameRequired() && TextUtils.isEmpty(customer.getLastName()))
                || (scheme.isFirstNameRequired() && TextUtils.isEmpty(customer.getFirstName()))
                        || (scheme.isMiddleNameRequired() && TextUtils.isEmpty(customer.getMiddleName()))
                        || (scheme.isBirthdayRequired() && TextUtils.isEmpty(customer.getBirthday()))
                        || (scheme.isGenderRequired() && (Customer.Gender.NONE.equals(customer.getGender()) || customer.getGender() == null))
                        || (scheme.isEmailRequired() && TextUtils.isEmpty(customer.getEmail()))
                        || (scheme.isCardRequired() && TextUtils.isEmpty(customer.getCard()))
                        || (scheme.isAdditionalPhoneRequired() && TextUtils.isEmpty(customer.getAdditionalPhone()))
                        || (scheme.isCarNumberRequired() && TextUtils.isEmpty(customer.getCarNumber()))
        ) {
            fields.add(InfoId.PERSONAL_HEADER);
        }

        if (scheme.isLastNameRequired() && TextUtils.isEmpty(customer.getLastName())) {
            fields.add(InfoId.LAST_NAME);
        }

        if (scheme.isFirstNameRequired() && TextUtils.isEmpty(customer.getFirstName())) {
            fields.add(InfoId.FIRST_NAME);
        }
        if (scheme.isMiddleNameRequired() && TextUtils.isEmpty(customer.getMiddleName())) {
            fields.add(InfoId.MIDDLE_NAME);
        }
        if (scheme.isBirthdayRequired() && TextUtils.isEmpty(customer.getBirthday())) {
            fields.add(InfoId.BIRTHDAY_FRAME);
        }
        if (scheme.isGenderRequired() && (Customer.Gender.NONE.equals(customer.getGender()) || customer.getGender() == null)) {
            fields.add(InfoId.GENDER_SPINNER);
        }
        if (scheme.isEmailRequired() && TextUtils.isEmpty(customer.getEmail())) {
            fields.add(InfoId.EMAIL);
        }
        if (scheme.isCardRequired() && TextUtils.isEmpty(customer.getCard())) {
            fields.add(InfoId.CARD);
        }
        if (scheme.isAdditionalPhoneRequired() && TextUtils.isEmpty(customer.getAdditionalPhone())) {
            fields.add(InfoId.PHONE_ADD);
        }
        if (scheme.isCarNumberRequired() && TextUtils.isEmpty(customer.getCarNumber())) {
            fields.add(InfoId.CAR_NUMBER);
        }


        // The passport header likewise depends only on the four passport checks below it.
        if (
                (scheme.isPassportNumberRequired() && TextUtils.isEmpty(customer.getPassportNumber()))
                        || (scheme.isPassportDateRequired() && TextUtils.isEmpty(customer.getPassportDate()))
                        || (scheme.isPassportPlaceRequired() && TextUtils.isEmpty(customer.getPassportPlace()))
                        || (scheme.isResidencePlaceRequired() && TextUtils.isEmpty(customer.getResidencePlace()))
        ) {
            fields.add(InfoId.PASS_DATA_HEADER);
        }

        // One requirement, passport number, adds both the number and the series inputs, number
        // first. With a scheme that requires last name and passport date, and a customer who has
        // neither, the result is [PERSONAL_HEADER, LAST_NAME, PASS_DATA_HEADER, PASS_DATE_FRAME].
        if (scheme.isPassportNumberRequired() && TextUtils.isEmpty(customer.getPassportNumber())) {
            fields.add(InfoId.PASS_NUMBER);
            fields.add(InfoId.PASS_SERIES);
        }
        if (scheme.isPassportDateRequired() && TextUtils.isEmpty(customer.getPassportDate())) {
            fields.add(InfoId.PASS_DATE_FRAME);
        }
        if (scheme.isPassportPlaceRequired() && TextUtils.isEmpty(customer.getPassportPlace())) {
            fields.add(InfoId.PASS_CREATE_PLACE);
        }
        if (scheme.isResidencePlaceRequired() && TextUtils.isEmpty(customer.getResidencePlace())) {
            fields.add(InfoId.PASS_RES_PLACE);
        }


        return fields;
    }
}
