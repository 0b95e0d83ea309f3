/*
 * Turns a server-sent customer-form scheme into fourteen CustomerField wrappers at construction.
 * Paired getters then answer, for each profile field, whether it is shown and whether it must be
 * filled. A field counts as required only when it is also enabled.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.settings.CustomerSchemeJson;

public class CustomerScheme {

    private CustomerField firstName;
    private CustomerField lastName;
    private CustomerField middleName;
    private CustomerField gender;
    private CustomerField birthday;
    private CustomerField email;
    private CustomerField card;
    private CustomerField passportNumber;
    private CustomerField passportDate;
    private CustomerField passportPlace;
    private CustomerField residencePlace;
    private CustomerField additionalPhone;
    private CustomerField carNumber;
    private CustomerField promoCode;

    /**
     * json must be non-null. Every field is wrapped eagerly, so the getters never meet a null
     * wrapper.
     */
    public CustomerScheme(CustomerSchemeJson json) {
        firstName = new CustomerField(json.firstName);
        lastName = new CustomerField(json.lastName);
        middleName = new CustomerField(json.middleName);
        gender = new CustomerField(json.gender);
        birthday = new CustomerField(json.birthday);
        // Each field is built from its own JSON part alone, so the order of these assignments has
        // no effect.
        card = new CustomerField(json.card);
        email = new CustomerField(json.email);
        passportNumber = new CustomerField(json.passportNumber);
        passportDate = new CustomerField(json.passportDate);
        passportPlace = new CustomerField(json.passportPlace);
        residencePlace = new CustomerField(json.residencePlace);
        additionalPhone = new CustomerField(json.additionalPhone);
        carNumber = new CustomerField(json.carNumber);
        promoCode = new CustomerField(json.promoCode);
    }

    public boolean isFirstNameEnabled() {
        return firstName.isEnabled();
    }

    public boolean isLastNameEnabled() {
        return lastName.isEnabled();
    }

    public boolean isMiddleNameEnabled() {
        return middleName.isEnabled();
    }

    public boolean isGenderEnabled() {
        return gender.isEnabled();
    }

    public boolean isBirthdayEnabled() {
        return birthday.isEnabled();
    }

    public boolean isCardEnabled() {
        return card.isEnabled();
    }

    /**
     * Example: a field with enabled false and required true reports false here, and true only when
     * both flags are true.
     */
    public boolean isFirstNameRequired() {
        return firstName.isEnabled() && firstName.isRequired();
    }

    public boolean isLastNameRequired() {
        return lastName.isEnabled() && lastName.isRequired();
    }

    public boolean isMiddleNameRequired() {
        return middleName.isEnabled() && middleName.isRequired();
    }

    public boolean isGenderRequired() {
        return gender.isEnabled() && gender.isRequired();
    }

    public boolean isBirthdayRequired() {
        return birthday.isEnabled() && birthday.isRequired();
    }

    public boolean isCardRequired() {
        return card.isEnabled() && card.isRequired();
    }

    public boolean isEmailEnabled() {
        return email.isEnabled();
    }

    /**
     * Calling only the Required getter is enough to decide whether to validate a field, because it
     * already includes the enabled check.
     */
    public boolean isEmailRequired() {
        return email.isEnabled() && email.isRequired();
    }

    public boolean isPassportNumberEnabled() {
        return passportNumber.isEnabled();
    }

    public boolean isPassportNumberRequired() {
        return passportNumber.isEnabled() && passportNumber.isRequired();
    }

    public boolean isPassportDateEnabled() {
        return passportDate.isEnabled();
    }

    public boolean isPassportDateRequired() {
        return passportDate.isEnabled() && passportDate.isRequired();
    }

    public boolean isResidencePlaceEnabled() {
        return residencePlace.isEnabled();
    }

    public boolean isResidencePlaceRequired() {
        return residencePlace.isEnabled() && residencePlace.isRequired();
    }

    public boolean isAdditionalPhoneEnabled() {
        return additionalPhone.isEnabled();
    }

    public boolean isAdditionalPhoneRequired() {
        return additionalPhone.isEnabled() && additionalPhone.isRequired();
    }

    /**
     * The card field's getters sit with the name fields above, so this block's order does not
     * mirror the constructor's.
     */
    public boolean isCarNumberEnabled() {
        return carNumber.isEnabled();
    }

    public boolean isCarNumberRequired() {
        return carNumber.isEnabled() && carNumber.isRequired();
    }

    public boolean isPassportPlaceEnabled() {
        return passportPlace.isEnabled();
    }

    public boolean isPassportPlaceRequired() {
        return passportPlace.isEnabled() && passportPlace.isRequired();
    }

    public boolean isPromoCodeEnabled() {
        return promoCode.isEnabled();
    }

    /**
     * A disabled promo code is therefore never required, even if the scheme marks it as required.
     */
    public boolean isPromoCodeRequired() {
        return promoCode.isEnabled() && promoCode.isRequired();
    }
}
