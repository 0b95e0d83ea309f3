package com.elsanor.mobifitnessdemo.api.models.settings;

/**
 * Whether the franchise has one club or several. Gson reads it from the constant name.
 */
public enum FranchiseType {
    SINGLE_CLUB,
    MULTI_CLUB
}
