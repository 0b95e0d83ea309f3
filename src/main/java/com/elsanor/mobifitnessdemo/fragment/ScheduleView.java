/*
 * Lets a host request a club's schedule load, optionally forced.
 */
package com.elsanor.mobifitnessdemo.fragment;

public interface ScheduleView {
    void loadScheduleForClub(long clubId, boolean forced);
}
