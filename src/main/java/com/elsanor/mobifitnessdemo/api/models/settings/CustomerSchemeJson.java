package com.elsanor.mobifitnessdemo.api.models.settings;

/**
 * Which customer profile fields the franchise uses. Each key holds the flags of one field; a
 * missing key stays null.
 */
public class CustomerSchemeJson {
    public FieldJson firstName;
    public FieldJson lastName;
    public FieldJson middleName;
    public FieldJson gender;
    public FieldJson birthday;
    public FieldJson card;
    public FieldJson email;
    public FieldJson passportNumber;
    public FieldJson passportDate;
    public FieldJson passportPlace;
    public FieldJson residencePlace;
    public FieldJson additionalPhone;
    public FieldJson carNumber;
    public FieldJson promoCode;

    /**
     * enabled shows the field, required makes filling it in compulsory.
     */
    public static class FieldJson {
        public boolean enabled;
        public boolean required;
    }
}
