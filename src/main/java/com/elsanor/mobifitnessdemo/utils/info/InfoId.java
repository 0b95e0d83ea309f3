/*
 * Constants only, with no fields or methods; ordinals follow declaration order, so inserting a
 * constant mid-list shifts the ordinal of every later one.
 */
package com.elsanor.mobifitnessdemo.utils.info;

/**
 * Keys of the rows of an InfoViewContainer.
 */
public enum InfoId {
    HEADER,
    LOGIN,
    PASSWORD,
    PERSONAL_HEADER,
    FIRST_NAME,
    MIDDLE_NAME,
    LAST_NAME,
    BIRTHDAY_FRAME,
    BIRTHDAY_LABEL,
    GENDER_LABEL,
    GENDER_SPINNER,
    EMAIL,
    PHONE,
    PHONE_ADD,
    CARD,
    CARD2,
    CARD_FRAME,
    CLUB_FRAME,
    CLUB_NAME,
    CONSULTANT,
    CAR_NUMBER,
    PROMO_CODE,
    BALANCE_REPLENISH,
    PASS_DATA_HEADER,
    PASS_SERIES,
    PASS_NUMBER,
    PASS_SERIES_NUMBER,
    PASS_DATE_FRAME,
    PASS_DATE_LABEL,
    PASS_CREATE_PLACE,
    PASS_RES_PLACE,
    DIVIDER
}
