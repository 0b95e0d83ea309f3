/*
 * Single-method callback that receives the id of a salon booking to cancel.
 */
package com.elsanor.mobifitnessdemo.activity.salons;

@FunctionalInterface
interface OnBookingCancelListener {
    void cancelBooking(String bookingId);
}
