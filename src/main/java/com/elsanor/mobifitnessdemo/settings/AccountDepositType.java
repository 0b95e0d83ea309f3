/*
 * Holds the two string constants used to tag a deposit's kind.
 */
package com.elsanor.mobifitnessdemo.settings;

public @interface AccountDepositType {
    String BONUS = "bonus";
    String REGULAR = "regular";
}
