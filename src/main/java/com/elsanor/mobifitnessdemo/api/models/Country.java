package com.elsanor.mobifitnessdemo.api.models;

import android.text.TextUtils;

/**
 * Phone number rules of the franchise's country: the calling code and the mask of the national
 * number, in PatternedEditText notation ('0' a digit, 'A' a letter, '#' any character). Phone
 * fields show the prefix, a space and the mask, e.g. "+7 (000) 000-00-00", and hold only the
 * typed national part as real text.
 */
public class Country {
    private static final int DEFAULT_CALLING_CODE = 7;
    private static final String DEFAULT_CALLING_PATTERN = "(000) 000-00-00";

    private int callingCode;
    private String callingPattern;

    /**
     * A null code or an empty pattern falls back to the default country's value.
     */
    public Country(Integer countryCallingCode, String countryCallingPattern) {
        callingCode = countryCallingCode != null ? countryCallingCode : DEFAULT_CALLING_CODE;
        callingPattern = TextUtils.isEmpty(countryCallingPattern) ? DEFAULT_CALLING_PATTERN : countryCallingPattern;
    }

    public static Country getDefault() {
        return new Country(DEFAULT_CALLING_CODE, DEFAULT_CALLING_PATTERN);
    }

    /**
     * "+" and the calling code, e.g. "+7". It is put before the real text to form the full number.
     */
    public String getPhonePrefix() {
        return "+" + callingCode;
    }

    public String getPhonePattern() {
        return getPhonePrefix() + " " + callingPattern;
    }

    /**
     * The prefix and the space after it are literals, even where the code has a 0 in it.
     */
    public int getFixedPrefixSize() {
        return getPhonePrefix().length() + 1;
    }

    /**
     * An empty field still shows the prefix and the space.
     */
    public int getAlwaysVisibleCharCount() {
        return getFixedPrefixSize();
    }

    /**
     * True when the real text fills every input position of the mask: ten digits for the default
     * mask.
     */
    public boolean isValidSize(String realText) {
        int size = 0;
        for (int i = 0; i < callingPattern.length(); i++) {
            char c = callingPattern.charAt(i);
            if (c == '0' || c == 'A' || c == '#') {
                size++;
            }
        }
        return realText != null && realText.length() == size;
    }
}
