/*
 * Builds an order entry from a type and an id, storing the type's wire string ("buy" or "pay")
 * instead of the enum.
 */
package com.elsanor.mobifitnessdemo.api.models;

public class OrderItemJson {
    public enum OrderType {
        BUY("buy"), PAY("pay");
        public final String value;

        OrderType(String value) {
            this.value = value;
        }
    }

    public final String type;
    public final String id;

    public OrderItemJson(OrderType type, String id) {
        this.id = id;
        this.type = type.value;
    }
}
