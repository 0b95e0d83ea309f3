package com.elsanor.mobifitnessdemo.database;

/**
 * Anything shown as a row of a shopping list: an SKU to buy or a service the customer already has.
 */
public interface ShoppingItem {
    String getId();

    String getTitle();

    Integer getAmount();

    Float getPrice();
}
